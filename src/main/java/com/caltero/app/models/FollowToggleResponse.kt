package com.caltero.app.models

import com.google.gson.annotations.SerializedName

/**
 * Result of toggling a follow; counts default to zero when omitted.
 */
data class FollowToggleResponse(
    @SerializedName("following")
    val following: Boolean,

    @SerializedName("followers")
    val followers: Int = 0,

    @SerializedName("following_count")
    val followingCount: Int = 0
)
