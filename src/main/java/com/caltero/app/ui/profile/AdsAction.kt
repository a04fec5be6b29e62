package com.caltero.app.ui.profile

/**
 * Opens the ads screen.
 */
internal class AdsAction(
    private val onNavigateAds: () -> Unit
) : () -> Unit {
    /**
     * This simply forwards to the navigation callback, with no added state.
     */
    override fun invoke() {
        onNavigateAds.invoke()
    }
}
