package com.caltero.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.premium.PremiumScreen

/**
 * Hosts the premium screen as a navigation destination. The repository is passed through
 * unchanged, and back pops one entry off this controller's stack.
 */
class PremiumScreenContent(private val repository: CalteroRepository, private val navController: NavHostController) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
                PremiumScreen(
                    repository = repository,
                    onBack = { navController.popBackStack() },
                    onGoPremium = {
                        navController.navigate(CalteroRoutes.PREMIUM)
                    }
                )
            }
}
