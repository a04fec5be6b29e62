package com.caltero.app.repository

import com.caltero.app.data.local.entities.NotificationEntity

/**
 * Writes the entities through the same DAO that deliverNotificationsError reads from as its
 * offline fallback.
 */
internal suspend fun CalteroRepository.insertNotificationEntities(entities: List<NotificationEntity>) {
    db.notificationDao().insertNotifications(entities)
}
