/*
 * Holds one order payment; kind and status each pair a code with its display text.
 */
package com.caltero.app.core

data class OrderPaymentDto(
    val id: Int,
    val kind: String,
    val kindDisplay: String,
    val amountRial: Long,
    val status: String,
    val statusDisplay: String,
    val refId: String,
    val createdAtLabel: String,
)
