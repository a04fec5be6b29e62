package com.caltero.app.ui.chat

import com.caltero.app.models.ChatRoom
import com.caltero.app.ui.common.UserNamingUtils

/**
 * Built for repo.openChatRoom; a null room does nothing, so a failed open never navigates and the
 * message argument is not used.
 */
internal class RoomNavigationCallback(
    private val onNavigateChatRoom: (Int, String, String) -> Unit
) : (ChatRoom?, String) -> Unit {
    override fun invoke(room: ChatRoom?, message: String) {
        if (room != null) {
            // Full name, then username, then a generic label
            val displayName = UserNamingUtils.clean(room.otherFullName).ifEmpty {
                UserNamingUtils.clean(room.otherUsername).ifEmpty { "کاربر نژوا" }
            }
            onNavigateChatRoom(room.id, displayName, room.otherAvatar)
        }
    }
}
