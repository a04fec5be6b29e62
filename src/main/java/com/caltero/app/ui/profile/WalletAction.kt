package com.caltero.app.ui.profile

/**
 * Opens the wallet.
 */
internal class WalletAction(
    private val onNavigateWallet: () -> Unit
) : () -> Unit {
    /**
     * This simply forwards to the navigation callback, with no added state.
     */
    override fun invoke() {
        onNavigateWallet.invoke()
    }
}
