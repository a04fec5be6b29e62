/*
 * Holds one chat message as an immutable Kotlin data class, which gives it value equality and
 * copy().
 */
package com.caltero.app.core

/**
 * The first seven fields must be given; the rest default to zero, empty strings or false, except
 * isDelivered (true) and messageKind ("text").
 */
data class ChatMessageDto(
    val id: Int,
    val roomId: Int,
    val senderUsername: String,
    val isOutgoing: Boolean,
    val text: String,
    val timeLabel: String,
    val isRead: Boolean,
    val isDelivered: Boolean = true,
    val messageKind: String = "text",
    val voiceDurationSec: Int = 0,
    val mediaUrl: String = "",
    val fileName: String = "",
    val orderTitle: String = "",
    val orderStatus: String = "",
    val orderEscrowAmount: Long = 0,
    val clientUuid: String = "",
    val replyToId: Int = 0,
    val replyToText: String = "",
    val replyToSender: String = "",
    val edited: Boolean = false,
    val deleted: Boolean = false,
    val createdAt: String = ""
)
