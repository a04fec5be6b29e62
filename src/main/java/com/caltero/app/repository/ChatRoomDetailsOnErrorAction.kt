package com.caltero.app.repository

import com.caltero.app.models.ChatMessage
import com.caltero.app.models.ChatOtherUserInfo

class ChatRoomDetailsOnErrorAction(
    private val repository: CalteroRepository,
    private val chatRoomId: Int,
    private val callback: (ChatOtherUserInfo?, List<ChatMessage>, String?) -> Unit,
    private val error: String
) {

    suspend fun invoke() {
        // Offline fallback: rebuilds the room's messages from the local cache. A file counts as an
        // image by its type or a .jpg/.png url ending.
        val localMessages = repository.db.chatDao().getMessagesForRoomSync(chatRoomId).map { message ->
            val isImage = message.fileType == "image" || message.fileUrl?.endsWith(".jpg") == true || message.fileUrl?.endsWith(".png") == true
            ChatMessage(
                id = message.id,
                senderUsername = if (message.isMe) "من" else message.senderUsername,
                text = message.text,
                fileUrl = message.fileUrl ?: "",
                fileName = message.fileName ?: "",
                fileSize = message.fileSize,
                fileType = message.fileType ?: "",
                isVoice = message.fileType == "audio",
                isMe = message.isMe,
                createdAt = message.createdAt,
                replyToId = message.replyToId,
                replyToSenderName = message.replyToSenderName,
                replyToText = message.replyToText,
                quoteJson = message.quoteJson,
                localSyncStatus = message.localSyncStatus,
                senderId = message.senderId,
                senderFullName = if (!message.isMe) message.senderUsername else "من",
                isImage = isImage,
                isVideo = message.fileType == "video",
                isRead = message.isRead
            )
        }
        // The cached list wins over the error: the error only reaches the callback when the cache
        // is empty; other-user info is always null.
        repository.mainHandler.post {
            if (localMessages.isNotEmpty()) {
                callback(null, localMessages, null)
            } else {
                callback(null, emptyList(), error)
            }
        }
    }
}
