/*
 * Carries one wallet transaction as read-only values; apart from the Int id and Long amountRial,
 * every field, createdAt included, is a String.
 */
package com.caltero.app.core

data class WalletTransactionDto(
    val id: Int,
    val type: String,
    val typeDisplay: String,
    val amountRial: Long,
    val description: String,
    val status: String,
    val refId: String,
    val createdAt: String,
    val relativeTime: String
)
