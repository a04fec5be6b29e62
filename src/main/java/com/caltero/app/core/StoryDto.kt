/*
 * Holds one story as an immutable value: author details, image and video URLs, caption, timestamps
 * and view state. Every field except the id and author fields has a default, and building from
 * JSON is passed on to ApiClient.
 */
package com.caltero.app.core

import org.json.JSONObject

data class StoryDto(
    val id: Int,
    val authorId: Int,
    val authorUsername: String,
    val authorName: String,
    val authorAvatar: String? = null,
    val authorVerified: Boolean = false,
    val mediaUrl: String = "",
    val videoUrl: String = "",
    val isVideo: Boolean = false,
    val caption: String = "",
    val createdAt: String = "",
    val expiresAt: String = "",
    val viewersCount: Int = 0,
    val isViewed: Boolean = false,
    val acceptsSimilarOrders: Boolean = false,
) {
    companion object {
        /**
         * Delegates to ApiClient, so the mapping from JSON keys to fields lives there rather than
         * in this class.
         */
        fun fromJson(json: JSONObject): StoryDto = ApiClient.parseStoryDto(json)
    }
}
