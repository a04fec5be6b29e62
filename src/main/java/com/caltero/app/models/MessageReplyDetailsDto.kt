package com.caltero.app.models

import com.google.gson.annotations.SerializedName

/**
 * Only senderName and text may be null; senderUsername is required and has no default.
 */
data class MessageReplyDetailsDto(
    @SerializedName("id") val id: Int,
    @SerializedName("sender_username") val senderUsername: String,
    @SerializedName("sender_name") val senderName: String? = null,
    @SerializedName("text") val text: String? = null
)
