/*
 * Holds one feed post as an immutable value: author details, media, counters and the viewer's
 * like, save and follow state. Parsing is handed to ApiClient.parsePostDto, and the defaults let
 * callers leave out video, viewer flags, comments and media.
 */
package com.caltero.app.core

import org.json.JSONObject

data class PostDto(
    val id: Int,
    val slug: String,
    val authorId: Int,
    val authorUsername: String,
    val authorName: String,
    val authorAvatar: String,
    val authorVerified: Boolean,
    val category: String,
    val imageUrl: String,
    val caption: String,
    val location: String,
    val relativeTime: String,
    val isVideo: Boolean = false,
    val videoUrl: String = "",
    val acceptsSimilarOrders: Boolean = true,
    val likesCount: Int,
    val savesCount: Int,
    val isLiked: Boolean = false,
    val isSaved: Boolean = false,
    val isAuthorFollowing: Boolean = false,
    val commentsCount: Int = 0,
    val mediaItems: List<PostMediaDto> = emptyList(),
    val createdAt: String = ""
) {
    /**
     * Thumbnail/preview URL: if the post has no direct [imageUrl], falls back to
     * the first non-video media item, then to the first media item, then to "".
     */
    val primaryImageUrl: String
        get() = imageUrl.ifBlank {
            // Prefers an image over a video. For example, with a blank imageUrl and media [video,
            // image] this gives the image URL, while [video] alone gives the video URL.
            mediaItems.firstOrNull { !it.isVideo }?.url
                ?: mediaItems.firstOrNull()?.url
                ?: ""
        }

    /**
     * These aliases read the same fields, so copy(isLiked = true) also changes likedByMe.
     */
    val likedByMe: Boolean get() = isLiked
    fun isFollowingAuthor(): Boolean = isAuthorFollowing
    val savedByMe: Boolean get() = isSaved

    companion object {
        fun fromJson(json: JSONObject): PostDto = ApiClient.parsePostDto(json)
    }
}
