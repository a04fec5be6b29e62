package com.caltero.app.models

/**
 * Defaults apply only when constructed in Kotlin; sampleImageUrl falls back to imageUrl, so it
 * must stay declared after imageUrl. Verification flags default to true and day counts to 7.
 */
data class Order(
    val id: Int,
    val code: String,
    val status: String,
    val stage: String,
    val title: String,
    val description: String,
    val price: Int,
    val tailorName: String = "",
    val customerName: String = "",
    val imageUrl: String = "",
    val createdAt: String = "",
    val statusDisplay: String = "",
    val stageDisplay: String = "",
    val isPaid: Boolean = false,
    val escrowHeld: Int = 0,
    val finalPrice: Int = 0,
    val trackingCode: String = "",
    val tailorAvatar: String = "",
    val customerAvatar: String = "",
    val sampleImageUrl: String = imageUrl,
    val clothingType: String = "",
    val city: String = "",

    val daysLeft: String = "چهار روز",
    val isTailorVerified: Boolean = true,
    val isCustomerVerified: Boolean = true,
    val suggestedPrice: Int = 0,
    val suggestedDays: Int = 7,
    val finalDays: Int = 7
)
