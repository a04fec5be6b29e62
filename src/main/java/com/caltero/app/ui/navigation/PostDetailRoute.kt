package com.caltero.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.post.PostDetailScreen

internal class PostDetailRoute(
    private val repository: CalteroRepository,
    private val navController: NavHostController
) {
    @Composable operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
            // A missing "slug" argument falls back to an empty string rather than null, so the
            // screen is always given a non-null slug.
            val slug = backStackEntry.arguments?.getString("slug") ?: ""
            PostDetailScreen(slug, repository, onBack = {
                navController.popBackStack()
            }, onUserProfile = { username: String ->
                navController.navigate("user_profile/$username")
            }, onTailorProfile = { username, name, avatar ->
                navController.navigate(CalteroRoutes.chatRoomRoute(0, username, avatar))
            }, onHashtagClick = { tag ->
                navController.navigate("hashtag/${tag.lowercase()}")
            })
        }
}
