package com.caltero.app.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Cached profile with defaults on every field except id, so a row can be built from partial data;
 * follow state, online state, counts and wallet balance are snapshots that go stale until the next
 * refresh.
 */
@Entity(tableName = "users_cache")
data class UserEntity(
    @PrimaryKey val id: Int,
    val username: String = "",
    val phoneNumber: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val avatarUrl: String? = null,
    val bio: String? = null,
    val isVerified: Boolean = false,
    val isTailorVerified: Boolean = false,
    val isSellerVerified: Boolean = false,
    val isPremium: Boolean = false,
    val isPrivate: Boolean = false,
    val accountType: String = "customer",
    val businessName: String? = null,
    val walletBalance: Int = 0,
    val rating: Float = 0f,
    val ratingsCount: Int = 0,
    val successfulOrdersCount: Int = 0,
    val followersCount: Int = 0,
    val followingCount: Int = 0,
    val totalPosts: Int = 0,
    val city: String? = null,
    val province: String? = null,
    val isFollowing: Boolean = false,
    val isOnline: Boolean = false,
    val dateJoined: String = ""
)
