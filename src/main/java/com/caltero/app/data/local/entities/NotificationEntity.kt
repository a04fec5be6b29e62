package com.caltero.app.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Nullable sender, post and order fields stay null when a notification has no such source; isRead
 * and createdAt are stored as given.
 */
@Entity(tableName = "notifications")
data class NotificationEntity(
    @PrimaryKey val id: Int,
    val notificationType: String,
    val senderUsername: String?,
    val senderAvatarUrl: String?,
    val text: String,
    val postSlug: String?,
    val orderId: Int?,
    val isRead: Boolean,
    val createdAt: String
)
