package com.caltero.app.ui.navigation

import androidx.navigation.NavHostController

internal class WalletOpenAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        // Every call pushes a new "wallet" entry, because launchSingleTop is not set.
        navController.navigate("wallet")
    }
}
