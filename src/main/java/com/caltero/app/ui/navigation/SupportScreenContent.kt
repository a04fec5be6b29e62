package com.caltero.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.support.SupportScreen

/**
 * Hosts the support screen as a destination. It has one exit, back, which pops the current entry.
 */
class SupportScreenContent(private val repository: CalteroRepository, private val navController: NavHostController) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
                SupportScreen(
                    repository = repository,
                    onBack = { navController.popBackStack() }
                )
            }
}
