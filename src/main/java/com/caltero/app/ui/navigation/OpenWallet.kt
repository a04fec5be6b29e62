package com.caltero.app.ui.navigation

import androidx.navigation.NavHostController

/**
 * Shared action that pushes the "wallet" route onto the stack.
 */
class OpenWallet(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
                    navController.navigate("wallet")
                }
}
