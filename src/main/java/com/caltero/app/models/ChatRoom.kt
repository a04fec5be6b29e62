package com.caltero.app.models

/**
 * Every field except id and otherUsername has a default, so a room can be built from partial data;
 * empty strings and zero stand for absent values.
 */
data class ChatRoom(
    val id: Int,
    val otherUsername: String,
    val otherAvatar: String = "",
    val lastMessage: String = "",
    val unreadCount: Int = 0,
    val updatedAt: String = "",
    val otherUserId: Int = 0,
    val otherFullName: String = "",
    val isVerified: Boolean = false,
    val isTailor: Boolean = false,
    val isPremium: Boolean = false,
    val badgeType: String = "",
    val lastMessageTime: String = ""
)
