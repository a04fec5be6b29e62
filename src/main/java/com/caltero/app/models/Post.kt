package com.caltero.app.models

/**
 * likes, saves and their flags are var so they can be changed in place.
 */
data class Post(
    val id: Int,
    val slug: String,
    val caption: String,
    val imageUrl: String,
    val videoUrl: String = "",
    val isVideo: Boolean = false,
    val category: String = "dastdoz",
    val authorUsername: String,
    val authorName: String = "",
    val authorAvatar: String = "",
    val isTailor: Boolean = false,
    val isVerified: Boolean = false,
    val isPremium: Boolean = false,
    val badgeType: String = "",
    var likesCount: Int = 0,
    var savesCount: Int = 0,
    val commentsCount: Int = 0,
    var isLiked: Boolean = false,
    var isSaved: Boolean = false,
    val createdAt: String = "",
    val acceptsSimilarOrders: Boolean = false,
    val location: String = ""
) {
    /** نمایش نام پروفایل؛ اگر خالی بود username استفاده می‌شود */
    val displayAuthorName: String
        get() {
            // Blank text and the literal strings "null", "None" and "null null" (any case) count
            // as no name, so a serialized missing value never shows as a display name; "null null"
            // covers two missing name parts joined by a space.
            val fullName = authorName.trim().takeIf { it.isNotEmpty() && !it.equals("null", true) && !it.equals("None", true) && !it.equals("null null", true) }
            val uname = authorUsername.trim().takeIf { it.isNotEmpty() && !it.equals("null", true) && !it.equals("None", true) }
            // Falls back from full name to username to a fixed label, so the result is never
            // empty.
            return fullName ?: uname ?: "کاربر نژوا"
        }
}
