package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import com.caltero.app.data.local.entities.MessageEntity
import com.caltero.app.models.ChatMessage
import java.io.File
import kotlinx.coroutines.launch
import org.json.JSONObject

class SendFileMessageCallback(
    private val file: File,
    private val caption: String,
    private val repository: CalteroRepository,
    private val callback: (ChatMessage?, String?) -> Unit,
    private val chatRoomId: Int
) : CalteroApiClient.Callback<JSONObject> {
    override fun onSuccess(result: JSONObject) {
        // Extension checks ignore case, so "PHOTO.JPG" is an image; any unlisted extension is a
        // document.
        val fType = when {
            file.name.endsWith(".jpg", true) ||
                file.name.endsWith(".png", true) ||
                file.name.endsWith(".webp", true) -> "image"
            file.name.endsWith(".mp4", true) ||
                file.name.endsWith(".mov", true) -> "video"
            file.name.endsWith(".mp3", true) ||
                file.name.endsWith(".m4a", true) ||
                file.name.endsWith(".ogg", true) -> "audio"
            else -> "document"
        }
        // Relative paths from the server are made absolute
        val returnedUrl = result.optString("file_url").ifEmpty {
            result.optString("file", file.absolutePath)
        }.let { if (it.startsWith("http")) it else repository.mediaBaseUrl + it }
        val msg = ChatMessage(
            id = result.optInt("id"),
            senderUsername = "من",
            text = caption,
            fileUrl = returnedUrl,
            fileName = file.name,
            fileSize = file.length(),
            fileType = fType,
            isVoice = fType == "audio",
            isMe = true,
            createdAt = result.optString("created_at", "هم‌اکنون"),
            isImage = fType == "image",
            isVideo = fType == "video"
        )

        // The insert runs on the IO scope while callback fires at once, so the caller may get the
        // message before it is stored.
        repository.ioScope.launch {
            repository.db.chatDao().insertMessage(
                MessageEntity(
                    id = msg.id, chatRoomId = chatRoomId,
                    senderId = repository.api.currentUserId,
                    senderUsername = repository.api.currentUsername,
                    text = caption, fileUrl = msg.fileUrl,
                    fileName = file.name, fileSize = file.length(),
                    fileType = fType, replyToId = null, replyToSenderName = null,
                    replyToText = null, quoteJson = null, isRead = false, isEdited = false,
                    isDeleted = false, isMe = true, localSyncStatus = 0, createdAt = msg.createdAt
                )
            )
        }

        // Called on whatever thread delivers onSuccess, not posted to the main handler.
        callback(msg, null)
    }
    override fun onError(error: String) { callback(null, error) }
}
