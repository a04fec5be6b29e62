package com.caltero.app.models

import com.google.gson.annotations.SerializedName

data class SendMessageRequest(
    @SerializedName("chat_room") val chatRoomId: Int,
    @SerializedName("text") val text: String,
    @SerializedName("reply_to") val replyTo: Int? = null
)
