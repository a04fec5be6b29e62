package com.caltero.app.ui.navigation

import androidx.navigation.NavHostController

/**
 * Function object that opens the support route on the held controller.
 */
internal class SupportRoute(
    private val navController: NavHostController,
) : () -> Unit {
    /**
     * Each call pushes another support entry on the back stack.
     */
    override fun invoke() = navController.navigate("support")
}
