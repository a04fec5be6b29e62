package com.caltero.app.ui.navigation

import androidx.navigation.NavHostController

internal class WalletPopBackAction(
    private val navController: NavHostController
) : () -> Unit {
    /**
     * Pops one entry off the back stack, and does nothing if the stack cannot be popped.
     */
    override fun invoke() {
        navController.popBackStack()
    }
}
