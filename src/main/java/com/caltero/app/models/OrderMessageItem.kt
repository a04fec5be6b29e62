package com.caltero.app.models

/** One message of an order's conversation. */
data class OrderMessageItem(
    val id: Int,
    val orderId: Int,
    val senderUsername: String,
    val senderDisplayName: String,
    val senderAvatar: String,
    val text: String,
    val isMine: Boolean,
    val isRead: Boolean,
    val createdAt: String,
)
