package com.caltero.app.ui.chat

import com.caltero.app.models.Tailor
import com.caltero.app.repository.CalteroRepository

/**
 * Holds one tailor so the row can pass it as a plain no-argument click handler.
 */
internal class OpenChatRoomAction(
    private val repo: CalteroRepository,
    private val tailor: Tailor,
    private val onNavigateChatRoom: (Int, String, String) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Opens the room with the tailor's id and username; navigation happens only if the
        // callback gets a room.
        repo.openChatRoom(
            tailor.id,
            tailor.username,
            RoomNavigationCallback(onNavigateChatRoom)
        )
    }
}
