package com.caltero.app.models

import com.google.gson.annotations.SerializedName

data class RoomUnreadDto(
    @SerializedName("room_id") val roomId: Int,
    @SerializedName("unread") val unread: Int = 0
)
