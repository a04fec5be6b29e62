/*
 * Immutable value for one notification, carrying sender details, display text, a category tab and
 * read state.
 */
package com.caltero.app.core

/**
 * Read state defaults to false, target ids to 0, and slug, URL and creation time to empty, so
 * callers pass only the fields that apply.
 */
data class NotificationDto(
    val id: Int,
    val notificationType: String,
    val categoryTab: String,
    val senderName: String,
    val senderUsername: String,
    val senderAvatar: String,
    val senderVerified: Boolean,
    val text: String,
    val timeLabel: String,
    val isRead: Boolean = false,
    val targetOrderId: Int = 0,
    val targetRoomId: Int = 0,
    val postId: Int = 0,
    val postSlug: String = "",
    val ticketId: Int = 0,
    val targetUrl: String = "",
    val createdAt: String = "",
)
