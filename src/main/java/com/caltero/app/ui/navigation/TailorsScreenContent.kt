package com.caltero.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.tailors.TailorsScreen

/**
 * Hosts the tailors list. Unlike the pattern analyzer, the tailor is never null here, so the order
 * route always gets the real id. Chat routes are built through chatRoomRoute, not a literal
 * string.
 */
class TailorsScreenContent(private val repository: CalteroRepository, private val navController: NavHostController) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
                TailorsScreen(
                    repository = repository,
                    onOpenTailorProfile = { tailor -> navController.navigate("user_profile/${tailor.username}") },
                    onOrderWithTailor = { tailor -> navController.navigate("orders/new?tailorId=${tailor.id}") },
                    // Chat directo con el sastre: abre la sala de chat con su nombre y avatar.
                    onChatWithTailor = { tailor ->
                        navController.navigate(
                            CalteroRoutes.chatRoomRoute(0, tailor.username, tailor.avatar)
                        )
                    }
                )
            }
}
