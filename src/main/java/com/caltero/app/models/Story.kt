package com.caltero.app.models

/**
 * UI-side story. Only isViewed is mutable, so it can be flipped locally once viewed. Absent text
 * fields default to empty strings, not null.
 */
data class Story(
    val id: Int,
    val username: String,
    val authorName: String = "",
    val userAvatar: String = "",
    val mediaUrl: String,
    val caption: String = "",
    val viewersCount: Int = 0,
    var isViewed: Boolean = false,
    val createdAt: String = "",
    val expiresAt: String = "",
    val badgeType: String = "",
    val isVerified: Boolean = false,
    val isTailor: Boolean = false,
    val isPremium: Boolean = false
)
