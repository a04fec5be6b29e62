package com.caltero.app.models

import com.google.gson.annotations.SerializedName

/**
 * Gson writes userId under the JSON key "user_id"; renaming the property keeps the wire name.
 */
data class OpenChatRequest (
    @SerializedName("user_id")
    val userId: Int
)
