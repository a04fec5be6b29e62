package com.caltero.app.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per conversation with a single other user; the last-message fields stay null until a
 * message exists.
 */
@Entity(tableName = "chat_rooms")
data class ChatRoomEntity(
    @PrimaryKey val id: Int,
    val otherUserId: Int,
    val otherUsername: String,
    val otherFullName: String,
    val otherAvatarUrl: String?,
    val lastMessageText: String?,
    val lastMessageSender: String?,
    val lastMessageTime: String?,
    val unreadCount: Int,
    val updatedAt: String,
    // Newest server message id stored for this room; the send path compares it to spot gaps.
    val lastSeenMessageId: Int = 0
)
