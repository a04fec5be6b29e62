package com.caltero.app.data.local.entities

/**
 * One row per conversation with a single other user; the last-message fields stay null until a
 * message exists.
 */
data class ChatRoomEntity(
    val id: Int,
    val otherUserId: Int,
    val otherUsername: String,
    val otherFullName: String,
    val otherAvatarUrl: String?,
    val lastMessageText: String?,
    val lastMessageSender: String?,
    val lastMessageTime: String?,
    val unreadCount: Int,
    val updatedAt: String
)
