package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import com.caltero.app.data.local.entities.MessageEntity
import com.caltero.app.models.ChatMessage
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Stores the server's copy of a message sent right away, replacing any optimistic local row, and
 * always calls onComplete once the stored work ends.
 */
class SendChatMessageNowCallback(
    private val entity: MessageEntity,
    private val repository: CalteroRepository,
    private val onComplete: () -> Unit,
    private val callback: ((ChatMessage?, String?) -> Unit)?
) : CalteroApiClient.Callback<JSONObject> {
    override fun onSuccess(result: JSONObject) {
        val serverId = result.optInt("id", entity.id)
        val serverCreated = result.optString("created_at", entity.createdAt)
        val isRead = result.optBoolean("is_read", false)
        val deliveredAt = result.optString("delivered_at", "")
        // Read outranks delivered: a read message is 4 even when delivered_at is blank; neither
        // gives 0.
        val statusInt = when {
            isRead -> 4
            deliveredAt.isNotBlank() -> 3
            else -> 0
        }
        val serverEntity = entity.copy(id = serverId, isRead = isRead, localSyncStatus = statusInt, createdAt = serverCreated)
        repository.ioScope.launch {
            try {
                // Negative ids mark local placeholders; the row is deleted before insert so the
                // message is not listed twice under both ids.
                if (entity.id < 0) repository.deleteLocalMessageById(entity.id)
                repository.db.chatDao().insertMessage(serverEntity)
                repository.mainHandler.post { callback?.invoke(repository.toChatMessage(serverEntity), null) }
            } finally {
                // In finally so onComplete still runs when the delete or insert throws.
                onComplete()
            }
        }
    }

    override fun onError(error: String) {
        repository.ioScope.launch {
            handleSendChatMessageError(repository, entity, onComplete, callback, error)
        }
    }
}
