package com.caltero.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.ads.AdsCenterScreen

/**
 * Hosts the ads center as a destination. Its back, wallet and create-post actions use the same
 * routes as the AdsCenterOn classes, so a route change must be made in both places.
 */
class AdsCenterScreenContent(private val repository: CalteroRepository, private val navController: NavHostController) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
                AdsCenterScreen(
                    repository = repository,
                    onBack = { navController.popBackStack() },
                    onOpenWallet = { navController.navigate("wallet") },
                    onCreatePost = { navController.navigate("create/post") }
                )
            }
}
