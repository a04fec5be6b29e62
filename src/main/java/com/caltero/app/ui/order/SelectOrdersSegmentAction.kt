package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Closes the menu and switches to the orders segment; the string must match
 * ReloadActiveSegmentAction.
 */
private class SelectOrdersSegmentAction(private val showMenu: MutableState<Boolean>, private val activeSegment: MutableState<String>) : Function0<Unit> {
    override fun invoke() { showMenu.value = false; activeSegment.value = "سفارشات" }
}
