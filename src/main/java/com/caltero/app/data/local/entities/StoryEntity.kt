package com.caltero.app.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Cached story; createdAt and expiresAt keep the server's ISO-8601 text (blank when absent). */
@Entity(tableName = "stories")
data class StoryEntity(
    @PrimaryKey val id: Int,
    val userId: Int,
    val authorUsername: String,
    val authorAvatarUrl: String?,
    val imageUrl: String?,
    val videoUrl: String?,
    val caption: String?,
    val viewsCount: Int,
    val isViewed: Boolean,
    val createdAt: String,
    val expiresAt: String
)
