package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Closes the menu and switches to the store segment, matching the reload action's string.
 */
private class SelectStoreSegmentAction(private val showMenu: MutableState<Boolean>, private val activeSegment: MutableState<String>) : Function0<Unit> {
    override fun invoke() { showMenu.value = false; activeSegment.value = "فروشگاه من" }
}
