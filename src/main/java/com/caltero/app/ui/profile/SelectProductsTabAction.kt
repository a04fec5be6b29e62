package com.caltero.app.ui.profile

import androidx.compose.runtime.MutableState

/**
 * Shows the products tab.
 */
internal class SelectProductsTabAction(
    private val selectedTabDelegate: MutableState<ProfileSubTab>
) : () -> Unit {
    /**
     * Switching tabs only changes state; any content for the tab is loaded by whatever observes
     * this value.
     */
    override fun invoke() {
        selectedTabDelegate.value = ProfileSubTab.Products
    }
}
