package com.caltero.app.ui.navigation

import androidx.navigation.NavHostController

/**
 * Back action for the ads center that pops one back stack entry.
 */
class AdsCenterOnBack(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
                    navController.popBackStack()
            }
}
