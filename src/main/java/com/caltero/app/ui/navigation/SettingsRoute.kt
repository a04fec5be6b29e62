package com.caltero.app.ui.navigation

import androidx.navigation.NavHostController

/**
 * Function object that opens the settings route on the held controller.
 */
internal class SettingsRoute(
    private val navController: NavHostController,
) : () -> Unit {
    /**
     * Each call pushes a new settings entry onto the back stack.
     */
    override fun invoke() = navController.navigate("settings")
}
