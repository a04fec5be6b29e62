package com.caltero.app.models

/**
 * Every field except id and username has a default, so partial payloads still build a User.
 */
data class User(
    val id: Int,
    val username: String,
    val phoneNumber: String = "",
    val firstName: String = "",
    val lastName: String = "",
    val avatarUrl: String = "",
    val bio: String = "",
    val isVerified: Boolean = false,
    val isTailorVerified: Boolean = false,
    val isSellerVerified: Boolean = false,
    val isPremium: Boolean = false,
    val isPrivate: Boolean = false,
    val accountType: String = "customer",
    val businessName: String = "",
    val walletBalance: Int = 0,
    val rating: Float = 0f,
    val ratingsCount: Int = 0,
    val successfulOrdersCount: Int = 0,
    val followersCount: Int = 0,
    val followingCount: Int = 0,
    val totalPosts: Int = 0,
    val city: String = "",
    val province: String = "",
    val isFollowing: Boolean = false,
    val isOnline: Boolean = false,
    val dateJoined: String = "",
    val verificationStatus: String = "unverified",
    val nationalCode: String = "",
    val nationalAddress: String = "",
    val rejectionReason: String = "",
    val twoFactorEnabled: Boolean = false,
    val badgeType: String = ""
) {
    // Business name, else username, ignoring blank or placeholder values like "null"/"None"
    val displayName: String
        get() {
            // Trimmed first, so a name of only spaces counts as blank. The checks ignore case, so
            // "NULL" or "none" are rejected too; "null null" is also dropped here, but not for the
            // username.
            val cleanBiz = businessName.trim().takeIf { 
                it.isNotEmpty() && !it.equals("null", true) && !it.equals("None", true) && !it.equals("null null", true)
            }
            val cleanUsername = username.trim().takeIf { 
                it.isNotEmpty() && !it.equals("null", true) && !it.equals("None", true)
            }
            // Falls back to the fixed Persian label only when both names are blank or placeholder
            // text, so the result is never empty.
            return cleanBiz ?: cleanUsername ?: "کاربر نژوا"
        }
}
