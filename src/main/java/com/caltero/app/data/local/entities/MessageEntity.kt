package com.caltero.app.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "messages")
data class MessageEntity @JvmOverloads constructor(
    @PrimaryKey val id: Int,
    val chatRoomId: Int,
    val senderId: Int,
    val senderUsername: String,
    val text: String,
    val fileUrl: String?,
    val fileName: String?,
    val fileSize: Long,
    val fileType: String?,
    val replyToId: Int?,
    val replyToSenderName: String?,
    val replyToText: String?,
    val quoteJson: String?,
    val isRead: Boolean,
    val isEdited: Boolean,
    val isDeleted: Boolean,
    val isMe: Boolean,
    val localSyncStatus: Int, // 0: Sent, 1: Sending, 2: Failed, 3: Delivered, 4: Read
    val createdAt: String,
    val clientUuid: String = ""
) {
    /**
     * localSyncStatus codes; the numeric order does not follow delivery order, since FAILED sits
     * between SENDING and DELIVERED.
     */
    companion object {
        const val STATUS_SENT = 0
        const val STATUS_SENDING = 1
        const val STATUS_FAILED = 2
        const val STATUS_DELIVERED = 3
        const val STATUS_READ = 4
    }
}
