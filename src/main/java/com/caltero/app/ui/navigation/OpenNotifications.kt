package com.caltero.app.ui.navigation

import androidx.navigation.NavHostController

/**
 * Shared action that pushes the "notifications" route onto the stack.
 */
class OpenNotifications(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
                    navController.navigate("notifications")
                }
}
