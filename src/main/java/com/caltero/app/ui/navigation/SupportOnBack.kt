package com.caltero.app.ui.navigation

import androidx.navigation.NavHostController

/**
 * Back action for the support screen that pops one back stack entry.
 */
class SupportOnBack(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
                    navController.popBackStack()
                }
}
