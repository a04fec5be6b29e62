package com.caltero.app.repository

import com.caltero.app.data.local.entities.MessageEntity
import com.caltero.app.models.ChatMessage

// Marks the pending message as failed and reports it back on the main thread
internal suspend fun CalteroRepository.sendChatMessageNowOnError(
    pendingEntity: MessageEntity,
    onComplete: () -> Unit,
    callback: ((ChatMessage?, String?) -> Unit)?,
    error: String
) {
    try {
        // Status 2 is stored locally before reporting, so the UI sees the same state as the
        // database.
        updateLocalMessageStatus(pendingEntity.id, 2)
        mainHandler.post {
            callback?.invoke(toChatMessage(pendingEntity.copy(localSyncStatus = 2)), error)
        }
    } finally {
        // Runs even if the status update throws, so the completion step is never skipped.
        onComplete()
    }
}
