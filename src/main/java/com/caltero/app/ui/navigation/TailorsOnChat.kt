package com.caltero.app.ui.navigation

import androidx.navigation.NavHostController
import com.caltero.app.models.Tailor

/**
 * Opens a chat room built from a fixed 0, the tailor's username and avatar.
 */
class TailorsOnChat(private val navController: NavHostController) : (Tailor) -> Unit {
    override fun invoke(tailor: Tailor) {
                navController.navigate(CalteroRoutes.chatRoomRoute(0, tailor.username, tailor.avatar))
            }
}
