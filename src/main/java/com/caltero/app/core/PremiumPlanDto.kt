package com.caltero.app.core

/**
 * Purchasable premium plan; prices are kept both in toman and in rial.
 */
data class PremiumPlanDto(
    val id: String,
    val title: String,
    val durationDays: Int,
    val priceToman: Long,
    val priceRial: Long,
    val monthlyEquivalent: Long,
    val discountLabel: String,
    val featured: Boolean
)
