package com.caltero.app.repository

import com.caltero.app.models.ChatMessage
import com.caltero.app.models.ChatOtherUserInfo

class MessagesCallback(
    private val callback: (List<ChatMessage>, String?) -> Unit
) : (ChatOtherUserInfo?, List<ChatMessage>, String?) -> Unit {
    /**
     * Adapts the room-details callback to a messages-only one; other-user info is dropped.
     */
    override fun invoke(other: ChatOtherUserInfo?, messages: List<ChatMessage>, error: String?) {
        callback(messages, error)
    }
}
