package com.caltero.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.vision.PatternAnalyzerScreen

/**
 * Hosts the pattern analyzer. Its order action accepts a null tailor and sends -1 as the id, so
 * the order route must accept that value. Profile links use the username.
 */
class PatternAnalyzerScreenContent(private val repository: CalteroRepository, private val navController: NavHostController) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
                PatternAnalyzerScreen(
                    repository = repository,
                    onBack = {
                        navController.popBackStack()
                    },
                    onOpenTailorProfile = { tailor ->
                        navController.navigate("user_profile/${tailor.username}")
                    },
                    onOrderWithTailor = { tailor ->
                        navController.navigate("orders/new?tailorId=${tailor?.id ?: -1}")
                    }
                )
            }
}
