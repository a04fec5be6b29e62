package com.caltero.app.ui.navigation

import androidx.navigation.NavHostController

/**
 * Back action for the pattern analyzer that pops one back stack entry.
 */
class PatternOnBack(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
                navController.popBackStack()
            }
}
