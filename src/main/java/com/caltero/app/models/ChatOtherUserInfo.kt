package com.caltero.app.models

/**
 * Profile of the other participant in a chat; every field has a default, so an empty instance is
 * valid.
 */
data class ChatOtherUserInfo(
    val id: Int = 0,
    val username: String = "",
    val fullName: String = "",
    val avatarUrl: String = "",
    val isVerified: Boolean = false,
    val isTailor: Boolean = false,
    val isPremium: Boolean = false,
    val badgeType: String = "",
    val isOnline: Boolean = false,
    val statusText: String = ""
)
