package com.caltero.app.ui.navigation

import androidx.navigation.NavHostController

/**
 * Function object that opens the user's own store.
 */
internal class MyStoreRoute(
    private val navController: NavHostController,
) : () -> Unit {
    /**
     * Each call pushes another store entry on the back stack.
     */
    override fun invoke() = navController.navigate("my_store")
}
