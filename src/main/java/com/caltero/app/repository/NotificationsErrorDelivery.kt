package com.caltero.app.repository

import com.caltero.app.models.NotificationItem

/**
 * Falls back to the locally stored notifications when fetching them failed, reporting on the main
 * thread.
 */
internal suspend fun CalteroRepository.deliverNotificationsError(
    callback: (List<NotificationItem>, String?) -> Unit,
    error: String
) {
    // Reads the database synchronously, so this must run off the main thread; only the post below
    // touches the callback.
    val localNotifs = db.walletDao().getAllNotificationsSync().map { entity ->
        NotificationItem(
            id = entity.id,
            notificationType = entity.notificationType,
            senderUsername = entity.senderUsername,
            senderAvatarUrl = entity.senderAvatarUrl,
            text = entity.text,
            createdAt = entity.createdAt,
            isRead = entity.isRead
        )
    }
    // Cached notifications suppress the error; otherwise the error is reported with an empty list
    mainHandler.post { callback(localNotifs.ifEmpty { emptyList() }, if (localNotifs.isNotEmpty()) null else error) }
}
