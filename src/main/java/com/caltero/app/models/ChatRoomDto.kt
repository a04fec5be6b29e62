package com.caltero.app.models

import com.google.gson.annotations.SerializedName

/**
 * Gson maps snake_case JSON keys via SerializedName; nullable fields stay null when the key is
 * absent.
 */
data class ChatRoomDto(
    @SerializedName("id") val id: Int,
    @SerializedName("participants") val participants: List<User> = emptyList(),
    @SerializedName("last_message") val lastMessage: LastMessageDto? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null
)
