package com.caltero.app.repository

import com.caltero.app.models.ChatRoom

class ChatRoomsOnErrorAction(
    private val repository: CalteroRepository,
    private val callback: (List<ChatRoom>, String?) -> Unit,
    private val error: String
) {

    suspend fun invoke() {
        // Rebuilds the room list from the cache when the request fails; missing avatar and last
        // text become empty strings.
        val localRooms = repository.db.chatDao().getAllChatRoomsSync().map { room ->
            ChatRoom(
                id = room.id,
                otherUsername = room.otherUsername,
                otherAvatar = room.otherAvatarUrl ?: "",
                lastMessage = room.lastMessageText ?: "",
                unreadCount = room.unreadCount,
                updatedAt = room.updatedAt,
                otherUserId = room.otherUserId,
                otherFullName = room.otherFullName
            )
        }
        // Cached rooms suppress the error; it is passed only when nothing is cached, with an empty
        // list.
        repository.mainHandler.post {
            if (localRooms.isNotEmpty()) {
                callback(localRooms, null)
            } else {
                callback(emptyList(), error)
            }
        }
    }
}
