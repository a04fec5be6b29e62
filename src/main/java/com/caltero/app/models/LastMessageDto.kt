package com.caltero.app.models

import com.google.gson.annotations.SerializedName

/**
 * Preview of a chat's latest message; text and time may be absent.
 */
data class LastMessageDto(
    @SerializedName("id")
    val id: Int,

    @SerializedName("sender")
    val sender: String,

    @SerializedName("text")
    val text: String? = null,

    @SerializedName("created_at")
    val createdAt: String? = null
)
