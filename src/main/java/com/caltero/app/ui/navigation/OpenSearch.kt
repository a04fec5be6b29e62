package com.caltero.app.ui.navigation

import androidx.navigation.NavHostController

/**
 * Shared action that pushes the "search" route onto the stack.
 */
class OpenSearch(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
                    navController.navigate("search")
                }
}
