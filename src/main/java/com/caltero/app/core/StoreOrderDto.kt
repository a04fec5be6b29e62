/*
 * Carries one store order as read-only values, nesting its line items so that the order and its
 * items travel together.
 */
package com.caltero.app.core

/**
 * Money fields are Long rial amounts, and the status is held both raw and as display text.
 */
data class StoreOrderDto(
    val id: Int,
    val code: String,
    val orderGroupCode: String,
    val role: String,
    val counterpartyUsername: String,
    val counterpartyName: String,
    val totalRial: Long,
    val shippingCostRial: Long,
    val vendorPayoutRial: Long,
    val escrowHeld: Boolean,
    val status: String,
    val statusDisplay: String,
    val isPaid: Boolean,
    val trackingCode: String,
    val addressSnapshot: String,
    val customerConfirmed: Boolean,
    val createdAtLabel: String,
    val items: List<StoreOrderItemDto>,
)
