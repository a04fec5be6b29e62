package com.caltero.app.models

import com.google.gson.annotations.SerializedName

/**
 * Result of marking a story viewed, carrying the updated viewer count.
 */
data class StoryViewResponse(
    @SerializedName("viewed")        val viewed: Boolean,
    @SerializedName("viewers_count") val viewersCount: Int
)
