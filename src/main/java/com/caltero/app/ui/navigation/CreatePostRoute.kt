package com.caltero.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.create.CreatePostScreen

internal class CreatePostRoute(
    private val repository: CalteroRepository,
    private val navController: NavHostController
) {
    @Composable operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
            CreatePostScreen(
                repository = repository,
                type = "post",
                onBack = { navController.popBackStack() },
                onPosted = { navController.navigate("home") { popUpTo("home") { inclusive = false }; launchSingleTop = true } },
            )
        }
}
