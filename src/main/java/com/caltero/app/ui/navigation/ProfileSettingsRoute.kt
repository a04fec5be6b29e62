package com.caltero.app.ui.navigation

import androidx.navigation.NavHostController

/**
 * Opens the "profile" section of the settings directly.
 */
internal class ProfileSettingsRoute(
    private val navController: NavHostController,
) : () -> Unit {
    /**
     * Skips the settings list and lands on the section; back returns to the caller.
     */
    override fun invoke() = navController.navigate("settings_section/profile")
}
