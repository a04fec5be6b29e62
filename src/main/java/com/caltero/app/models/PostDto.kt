package com.caltero.app.models

import com.google.gson.annotations.SerializedName

/**
 * Gson builds instances without calling the constructor, so the Kotlin defaults here may not apply
 * to fields missing from the JSON.
 */
data class PostDto(
    @SerializedName("id") val id: Int,
    @SerializedName("author") val author: PostAuthorDto? = null,
    @SerializedName("category") val category: String = "dastdoz",
    @SerializedName("caption") val caption: String? = null,
    @SerializedName("slug") val slug: String? = null,
    @SerializedName("image_url") val imageUrl: String? = null,
    @SerializedName("video_url") val videoUrl: String? = null,
    @SerializedName("media") val media: List<MediaItemDto> = emptyList(),
    @SerializedName("is_video") val isVideo: Boolean = false,
    @SerializedName("likes_count") var likesCount: Int = 0,
    @SerializedName("saves_count") var savesCount: Int = 0,
    @SerializedName("comments_count") val commentsCount: Int = 0,
    @SerializedName("liked_by_me") var likedByMe: Boolean = false,
    @SerializedName("saved_by_me") var savedByMe: Boolean = false,
    @SerializedName("created_at") val createdAt: String? = null,
) {
    // Returns the media list, or a single item built from imageUrl/videoUrl when the list is empty
    val displayMedia: List<MediaItemDto>
        get() = when {
            // A non-empty media list always wins; imageUrl and videoUrl are then ignored.
            media.isNotEmpty() -> media
            // When both URLs are set, imageUrl is used, so the single item keeps the isVideo flag
            // but points at the image.
            imageUrl != null || videoUrl != null -> listOf(
                MediaItemDto(
                    url = imageUrl ?: videoUrl!!,
                    isVideo = isVideo,
                )
            )
            else -> emptyList()
        }
}
