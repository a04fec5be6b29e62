package com.caltero.app.models

import com.google.gson.annotations.SerializedName

/**
 * Serialized as "post", "text" and "parent"; parentId left null makes a top-level comment.
 */
data class CommentCreateRequest(
    @SerializedName("post") val postId: Int,
    @SerializedName("text") val text: String,
    // Optional parent comment id (may be null)
    @SerializedName("parent") val parentId: Int? = null
)
