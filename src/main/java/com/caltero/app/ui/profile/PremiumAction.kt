package com.caltero.app.ui.profile

/**
 * Opens the premium screen.
 */
internal class PremiumAction(
    private val onNavigatePremium: () -> Unit
) : () -> Unit {
    /**
     * This simply forwards to the navigation callback, with no added state.
     */
    override fun invoke() {
        onNavigatePremium.invoke()
    }
}
