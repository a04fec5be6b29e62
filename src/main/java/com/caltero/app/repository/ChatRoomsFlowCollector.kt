package com.caltero.app.repository

import com.caltero.app.data.local.entities.ChatRoomEntity
import com.caltero.app.models.ChatRoom
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each emitted list of room entities to ChatRoom models and forwards it downstream.
 */
class ChatRoomsFlowCollector(
    private val downstream: FlowCollector<List<ChatRoom>>,
) : FlowCollector<List<ChatRoomEntity>> {

    override suspend fun emit(value: List<ChatRoomEntity>) {
        val mapped = value.map { r ->
            ChatRoom(
                id = r.id,
                otherUsername = r.otherUsername,
                otherAvatar = r.otherAvatarUrl ?: "",
                lastMessage = r.lastMessageText ?: "",
                unreadCount = r.unreadCount,
                updatedAt = r.updatedAt,
                otherUserId = r.otherUserId,
                otherFullName = r.otherFullName,
            )
        }
        downstream.emit(mapped)
    }
}
