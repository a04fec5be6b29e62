package com.caltero.app.models

/**
 * One chat message; file fields keep defaults ("" and 0) when no file is attached, and the reply
 * fields stay null unless it replies to another message.
 */
data class ChatMessage(
    val id: Int,
    val senderUsername: String,
    val text: String,
    val fileUrl: String = "",
    val fileName: String = "",
    val fileSize: Long = 0,
    val fileType: String = "",
    val isVoice: Boolean = false,
    val isMe: Boolean = false,
    val createdAt: String = "",
    val replyToId: Int? = null,
    val replyToSenderName: String? = null,
    val replyToText: String? = null,
    val quoteJson: String? = null,
    val localSyncStatus: Int = 0,
    val senderId: Int = 0,
    val senderFullName: String = "",
    val isImage: Boolean = false,
    val isVideo: Boolean = false,
    val isRead: Boolean = false,
    val isEdited: Boolean = false,
    val clientUuid: String = ""
) {
    /**
     * Values for localSyncStatus; the default 0 equals STATUS_SENT.
     */
    companion object {
        const val STATUS_SENT = 0
        const val STATUS_SENDING = 1
        const val STATUS_FAILED = 2
        const val STATUS_DELIVERED = 3
        const val STATUS_READ = 4
    }
}
