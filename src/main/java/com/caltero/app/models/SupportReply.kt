package com.caltero.app.models

/**
 * Only senderAvatar may be null; a missing createdAt is an empty string.
 */
data class SupportReply(
    val id: Int,
    val content: String,
    val senderName: String,
    val senderAvatar: String? = null,
    val isMe: Boolean = false,
    val createdAt: String = ""
)
