package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import com.caltero.app.data.local.entities.MessageEntity
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class SyncDeltaMessagesCallback(
    private val repository: CalteroRepository,
    private val chatRoomId: Int,
    private val callback: ((Int) -> Unit)?
) : CalteroApiClient.Callback<JSONObject> {

    /**
     * Accepts either a "results" or "messages" array; when neither is present the loop runs zero
     * times and zero is reported.
     */
    override fun onSuccess(root: JSONObject) {
        val arr = root.optJSONArray("results")
            ?: root.optJSONArray("messages")
            ?: JSONArray()
        val entities = mutableListOf<MessageEntity>()
        val currentUsername = repository.api.getCurrentUsername()
        val currentUserId = repository.api.getCurrentUserId()
        for (i in 0 until arr.length()) {
            val msg = arr.optJSONObject(i) ?: continue
            val senderObj = msg.optJSONObject("sender")
            // A nested "sender" object wins over flat fields; if present without "id", optInt
            // yields 0, which never matches the current user by id.
            val senderId = senderObj?.optInt("id") ?: msg.optInt("sender_id", 0)
            val senderName = senderObj?.optString("username") ?: msg.optString("sender_username", "")
            // Match the current user by id, falling back to the username
            val isMe = (senderId > 0 && senderId == currentUserId) || (senderName == currentUsername && currentUsername.isNotBlank())
            val serverIsRead = msg.optBoolean("is_read", false)
            val deliveredAt = msg.optString("delivered_at", "")
            // 4 = read, 3 = delivered, 0 = sent
            val status = when {
                serverIsRead -> 4
                deliveredAt.isNotBlank() -> 3
                else -> 0
            }
            val replyToObj = msg.optJSONObject("reply_to_details") ?: msg.optJSONObject("reply_to")
            // A reply id of 0 or below is treated as no reply; a nested reply object takes
            // precedence over the plain id.
            val replyToId = replyToObj?.optInt("id") ?: if (msg.has("reply_to") && msg.optInt("reply_to", 0) > 0) msg.optInt("reply_to") else null
            entities += MessageEntity(
                id = msg.optInt("id"),
                chatRoomId = chatRoomId,
                senderId = senderId,
                senderUsername = senderName,
                text = msg.optString("text", ""),
                fileUrl = msg.optString("file_url").ifEmpty { msg.optString("file", "") }.ifEmpty { null },
                fileName = msg.optString("file_name", null),
                fileSize = msg.optLong("file_size", 0L),
                fileType = msg.optString("file_type", "").ifEmpty { null },
                replyToId = replyToId,
                replyToSenderName = replyToObj?.optString("sender_name") ?: replyToObj?.optString("sender_username"),
                replyToText = replyToObj?.optString("text"),
                quoteJson = msg.optString("quote", null),
                isRead = serverIsRead,
                isEdited = msg.optBoolean("edited", false),
                isDeleted = msg.optBoolean("deleted", false),
                isMe = isMe,
                localSyncStatus = status,
                createdAt = msg.optString("created_at", ""),
                clientUuid = msg.optString("client_uuid", "")
            )
        }
        // Insertion runs on the IO scope, and the count is posted to the main thread only after
        // the insert completes.
        if (entities.isNotEmpty()) {
            repository.ioScope.launch {
                repository.db.chatDao().insertMessages(entities)
                repository.mainHandler.post { callback?.invoke(entities.size) }
            }
        } else {
            repository.mainHandler.post { callback?.invoke(0) }
        }
    }

    override fun onError(error: String) {
        // Failure reports zero on the main thread, the same as an empty result.
        repository.mainHandler.post { callback?.invoke(0) }
    }
}
