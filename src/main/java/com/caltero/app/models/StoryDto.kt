package com.caltero.app.models

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the snake_case JSON keys. It fills this class without running Kotlin defaults, so a
 * missing key gives null, 0 or false. Image and video URLs are both nullable.
 */
data class StoryDto(
    @SerializedName("id")          val id: Int,
    @SerializedName("author")      val author: PostAuthorDto? = null,
    @SerializedName("image_url")   val imageUrl: String? = null,
    @SerializedName("video_url")   val videoUrl: String? = null,
    @SerializedName("caption")     val caption: String? = null,
    @SerializedName("viewers_count") val viewersCount: Int = 0,
    @SerializedName("viewed_by_me")  var viewedByMe: Boolean = false,
    @SerializedName("is_expired")    val isExpired: Boolean = false,
    @SerializedName("created_at")  val createdAt: String? = null,
    @SerializedName("expires_at")  val expiresAt: String? = null
)
