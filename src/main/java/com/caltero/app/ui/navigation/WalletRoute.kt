package com.caltero.app.ui.navigation

import androidx.navigation.NavHostController

/**
 * Opens the wallet.
 */
internal class WalletRoute(
    private val navController: NavHostController,
) : () -> Unit {
    /**
     * Each call pushes another wallet entry on the back stack.
     */
    override fun invoke() = navController.navigate("wallet")

}
