package com.caltero.app.models

import com.google.gson.annotations.SerializedName

/**
 * Maps a comment from JSON; a null parentId marks a top-level comment, and missing counts fall
 * back to zero.
 */
data class CommentDto(
    @SerializedName("id")
    val id: Int,

    @SerializedName("post")
    val postId: Int,

    @SerializedName("author")
    val author: PostAuthorDto? = null,

    @SerializedName("parent")
    val parentId: Int? = null,

    @SerializedName("text")
    val text: String? = null,

    @SerializedName("likes_count")
    val likesCount: Int = 0,

    @SerializedName("replies_count")
    val repliesCount: Int = 0,

    @SerializedName("created_at")
    val createdAt: String? = null
)
