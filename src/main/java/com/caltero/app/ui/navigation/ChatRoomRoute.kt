package com.caltero.app.ui.navigation

import androidx.navigation.NavHostController

/**
 * Opens a chat room by id; the name and avatar are not part of the route.
 */
internal class ChatRoomRoute(
    private val navController: NavHostController,
) : (Int, String, String) -> Unit {
    /**
     * Name and avatar are dropped, so the chat room must load them itself; chat id 7 gives
     * "chat_room/7".
     */
    override fun invoke(chatId: Int, name: String, avatar: String) =
        navController.navigate("chat_room/$chatId")
}
