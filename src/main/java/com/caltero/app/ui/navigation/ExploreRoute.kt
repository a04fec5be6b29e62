package com.caltero.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.explore.ExploreScreen

internal class ExploreRoute(
    private val repository: CalteroRepository,
    private val navController: NavHostController
) {
    @Composable operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
            // Profile and post routes put the username or slug straight into the path, so a value
            // containing a slash would change which route matches.
            ExploreScreen(repository, onTailorClick = { tailor ->
                navController.navigate("user_profile/${tailor.username}")
            }, onOrder = { tailor ->
                navController.navigate("orders/new?tailorId=${tailor.id}")
            }, onMessage = { tailor ->
                navController.navigate(
                    CalteroRoutes.chatRoomRoute(0, tailor.username, tailor.avatar)
                )
            }, onPostClick = { slug ->
                navController.navigate("post/$slug")
            })
        }
}
