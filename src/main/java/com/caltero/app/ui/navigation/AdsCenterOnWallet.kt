package com.caltero.app.ui.navigation

import androidx.navigation.NavHostController

/**
 * Ads center action that pushes the "wallet" route onto the stack.
 */
class AdsCenterOnWallet(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
                    navController.navigate("wallet")
            }
}
