package com.caltero.app.models

/**
 * Display defaults are computed once at construction from earlier parameters, so they must stay
 * declared after them. Copying with a new senderUsername leaves title unchanged. isRead is the
 * only mutable field.
 */
data class NotificationItem(
    val id: Int,
    val notificationType: String,
    val senderUsername: String? = null,
    val senderAvatarUrl: String? = null,
    val text: String = "",
    val postSlug: String? = null,
    val orderId: Int? = null,
    var isRead: Boolean = false,
    val createdAt: String = "",

    // Display fields; by default derived from the fields above
    val type: String = notificationType,
    val title: String = senderUsername ?: "",
    val avatarUrl: String = senderAvatarUrl ?: "",
    val senderFullName: String = "",
    val targetUrl: String = ""
)
