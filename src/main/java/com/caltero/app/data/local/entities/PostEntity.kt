package com.caltero.app.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room row for a post in the "posts" table; id is the primary key, so inserting a post with an
 * existing id follows the DAO's conflict strategy. Media items are stored as a JSON string, not a
 * separate table.
 */
@Entity(tableName = "posts")
data class PostEntity(
    @PrimaryKey val id: Int,
    val authorId: Int,
    val authorUsername: String,
    val authorAvatarUrl: String?,
    val isAuthorVerifiedTailor: Boolean,
    val slug: String,
    val caption: String,
    val category: String,
    val imageUrl: String?,
    val videoUrl: String?,
    val isVideo: Boolean,
    val mediaItemsJson: String,
    val likesCount: Int,
    val savesCount: Int,
    val commentsCount: Int,
    val isLikedByMe: Boolean,
    val isSavedByMe: Boolean,
    val createdAt: String
)
