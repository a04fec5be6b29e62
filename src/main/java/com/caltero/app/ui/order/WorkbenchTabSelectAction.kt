package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

private class WorkbenchTabSelectAction(
    private val tab: WorkbenchTab,
    private val selectedTab: MutableState<WorkbenchTab>,
) : () -> Unit {
    /**
     * Selecting the tab that is already current writes the same value again.
     */
    override fun invoke() {
        selectedTab.value = tab
    }
}
