package com.caltero.app.models

/**
 * A tailor as the lists, search and order wizard show it. The positional order is the one the
 * repository's builders use; the properties below the constructor are the other names readers use.
 */
data class Tailor(
    val id: Int,
    val username: String,
    val businessName: String = username,
    val city: String = "",
    val rating: Float = 0f,
    val completedOrders: Int = 0,
    val avatarUrl: String = "",
    val skills: List<String> = emptyList(),
    val score: Float = 0f,
    val isVerified: Boolean = false,
    val isVerifiedTailor: Boolean = false,
    val isPremium: Boolean = false,
    val badgeType: String = "",
    val reviewCount: Int = 0,
    val priceRange: String = "",
    val minPrice: Int = 0,
    val maxPrice: Int = 0,
    val deliveryDays: String = "",
) {
    val avatar: String get() = avatarUrl
    val isTailorVerified: Boolean get() = isVerifiedTailor
    val specialties: List<String> get() = skills
    val matchScore: Float get() = score
}
