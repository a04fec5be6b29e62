package com.caltero.app.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Cached tailoring order in "tailoring_orders"; the columns and their nullability are the ones
 * TailoringOrderDao_Impl binds and reads. Ids of zero or below are orders made offline.
 */
@Entity(tableName = "tailoring_orders")
data class TailoringOrderEntity(
    @PrimaryKey val id: Int,
    val code: String?,
    val customerId: Int,
    val customerUsername: String?,
    val customerAvatarUrl: String?,
    val tailorId: Int?,
    val tailorUsername: String?,
    val tailorAvatarUrl: String?,
    val title: String?,
    val clothingType: String?,
    val modelDescription: String?,
    val measurementsJson: String?,
    val color: String?,
    val fabricType: String?,
    val designDetails: String?,
    val city: String?,
    val neededBy: String?,
    val materialsProvider: String?,
    val suggestedPrice: Int,
    val suggestedDays: Int,
    val tailorOfferPrice: Int?,
    val tailorOfferDays: Int?,
    val finalPrice: Int?,
    val finalDays: Int?,
    val status: String?,
    val statusDisplay: String?,
    val currentStage: String?,
    val stageDisplay: String?,
    val isPaid: Boolean,
    val escrowHeld: Int,
    val deadline: String?,
    val remainingDays: Float?,
    val isOverdue: Boolean,
    val trackingCode: String?,
    val createdAt: String?,
    val updatedAt: String?
)
