package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Closes the menu and switches to the tailor segment, matching the reload action's string.
 */
private class SelectTailorSegmentAction(private val showMenu: MutableState<Boolean>, private val activeSegment: MutableState<String>) : Function0<Unit> {
    override fun invoke() { showMenu.value = false; activeSegment.value = "خیاطی من" }
}
