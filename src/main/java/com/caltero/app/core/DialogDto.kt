/*
 * Immutable dialog-list row with room, peer, last-message and unread data; presence, ownership,
 * timestamp and badge fields default to false or empty.
 */
package com.caltero.app.core

data class DialogDto(
    val roomId: Int,
    val otherId: Int,
    val otherUsername: String,
    val otherFullName: String,
    val otherAvatar: String,
    val isVerified: Boolean,
    val isGroup: Boolean,
    val lastMessage: String,
    val lastTimeLabel: String,
    val unreadCount: Int,
    val isOnline: Boolean = false,
    val lastSeenLabel: String = "",
    val lastMessageIsMine: Boolean = false,
    val updatedAt: String = "",
    val badgeType: String = "",
)
