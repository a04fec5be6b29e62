package com.caltero.app.models

import com.google.gson.annotations.SerializedName

/**
 * Result of toggling a like, with the updated like count.
 */
data class LikeResponse(
    @SerializedName("liked")
    val liked: Boolean,

    @SerializedName("likes_count")
    val likesCount: Int
)
