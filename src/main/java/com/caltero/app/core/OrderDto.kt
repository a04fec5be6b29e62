/*
 * Holds one order as a data class, pairing raw values such as status and stage with ready display
 * strings and the counterparty's details. Since every field is a val, changing one such as
 * isSelected means building a new instance, for example with copy.
 */
package com.caltero.app.core

/**
 * Fields from trackingCode on have defaults, so callers may omit them; measurementsJson defaults
 * to an empty JSON object and the numeric ones to zero.
 */
data class OrderDto(
    val id: Int,
    val code: String,
    val role: String,
    val title: String,
    val patternName: String,
    val description: String,
    val status: String,
    val statusDisplay: String,
    val currentStage: String,
    val stageDisplay: String,
    val isPaid: Boolean,
    val escrowHeld: Long,
    val finalPrice: Long,
    val registeredDateJalali: String,
    val remainingDaysLabel: String,
    val location: String,
    val counterpartyId: Int,
    val counterpartyUsername: String,
    val counterpartyName: String,
    val counterpartyAvatar: String,
    val counterpartyVerified: Boolean,
    val counterpartyTenure: String,
    val sampleImageUrl: String,
    val trackingCode: String = "",
    val measurementsJson: String = "{}",
    val isSelected: Boolean = false,
    val customerId: Int = 0,
    val tailorId: Int = 0,
    val budgetRial: Long = 0,
    val depositAmountRial: Long = 0,
    val estimatedDays: Int = 0,
    val category: String = "",
    val city: String = "",
    val updatedAt: String = ""
)
