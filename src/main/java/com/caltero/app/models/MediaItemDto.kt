package com.caltero.app.models

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class MediaItemDto(
    // Kept as a raw JsonElement so the id may arrive as a number or a string.
    @SerializedName("id")
    val id: JsonElement? = null,

    @SerializedName("url")
    val url: String? = null,

    @SerializedName("is_video")
    val isVideo: Boolean = false
) {
    // Returns the media id as a String, or "" when it is missing.
    fun getMediaId(): String {
        // A missing id yields an empty string rather than null.
        val e = id ?: return ""
        // A primitive keeps its plain value, so 7 and "7" both give "7"; arrays or objects fall
        // back to JSON text.
        return if (e.isJsonPrimitive) e.asString else e.toString()
    }
}
