/*
 * Holds one user's profile as an immutable value whose only required fields are id, username and
 * businessName; every other field has a default. The displayName property picks the first
 * non-blank name, and the companion object hands JSON parsing to ApiClient.parseUserDto.
 */
package com.caltero.app.core

import org.json.JSONObject

/**
 * As a data class, equals, hashCode and copy use every constructor property, so instances
 * differing only in isOnline or walletBalance are unequal, while displayName is not part of them.
 * Note that rating defaults to 5.0f even when ratingsCount is 0.
 */
data class UserDto(
    val id: Int,
    val username: String,
    val businessName: String,
    val firstName: String = "",
    val lastName: String = "",
    val phoneNumber: String = "",
    val avatarUrl: String = "",
    val bio: String = "",
    val city: String = "",
    val province: String = "",
    val isVerified: Boolean = false,
    val isTailorVerified: Boolean = false,
    val isSellerVerified: Boolean = false,
    val isPremium: Boolean = false,
    val badgeType: String = "",
    val badgeUrl: String = "",
    val badgeTitle: String = "",
    val followersCount: Int = 0,
    val followingCount: Int = 0,
    val totalPosts: Int = 0,
    val totalProducts: Int = 0,
    val rating: Float = 5.0f,
    val ratingsCount: Int = 0,
    val completedOrdersCount: Int = 0,
    val totalOrdersCount: Int = 0,
    val activeOrdersCount: Int = 0,
    val experienceYearsLabel: String = "",
    val specialties: List<String> = emptyList(),
    val walletBalance: Long = 0,
    val isFollowing: Boolean = false,
    val isBlocked: Boolean = false,
    val isOnline: Boolean = false,
    val lastSeenLabel: String = "",
    val verificationStatus: String = "unverified",
    val profileVisibility: String = "everyone",
    val bioVisibility: String = "everyone",
    val phoneVisibility: String = "nobody",
    val showRealName: Boolean = false,
    val twoFactorEnabled: Boolean = false,
    val premiumUntil: String = "",
    val nationalCode: String = "",
    val nationalAddress: String = ""
){

    // Falls back to the username, then to a generic label, when the business name is blank.
    val displayName: String
        get() = businessName.ifBlank { username.ifBlank { "کاربر نژوا" } }

    companion object {
        /**
         * Adds no logic of its own, so changes to how keys map to fields belong in
         * ApiClient.parseUserDto.
         */
        fun fromJson(json: JSONObject): UserDto = ApiClient.parseUserDto(json)
    }
}
