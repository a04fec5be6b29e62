package com.caltero.app.ui.navigation

import androidx.navigation.NavHostController

/**
 * Opens the `orders` list.
 */
internal class OrdersRoute(
    private val navController: NavHostController,
) : () -> Unit {
    /**
     * Each call pushes a new entry; repeated taps stack copies.
     */
    override fun invoke() = navController.navigate("orders")

}
