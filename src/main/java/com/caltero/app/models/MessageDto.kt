package com.caltero.app.models

import com.google.gson.annotations.SerializedName

/**
 * Gson maps JSON keys through the SerializedName values, so Kotlin names can differ from the wire
 * names. Only id and chatRoomId lack defaults; every other field may be absent. Gson may bypass
 * constructors, so declared defaults are not guaranteed when a key is missing.
 */
data class MessageDto(
    @SerializedName("id") val id: Int,
    @SerializedName("chat_room") val chatRoomId: Int,
    @SerializedName("sender") val sender: User? = null,
    @SerializedName("text") val text: String? = null,
    @SerializedName("file_url") val fileUrl: String? = null,
    @SerializedName("file_name") val fileName: String? = null,
    @SerializedName("file_size") val fileSize: Long? = null,
    @SerializedName("file_type") val fileType: String? = null,
    @SerializedName("reply_to") val replyTo: Int? = null,
    @SerializedName("reply_to_details") val replyToDetails: MessageReplyDetailsDto? = null,
    @SerializedName("quote") val quote: String? = null,
    @SerializedName("is_read") val isRead: Boolean = false,
    @SerializedName("edited") val edited: Boolean = false,
    @SerializedName("deleted") val deleted: Boolean = false,
    @SerializedName("created_at") val createdAt: String? = null
)
