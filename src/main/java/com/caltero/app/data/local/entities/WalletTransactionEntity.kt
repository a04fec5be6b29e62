package com.caltero.app.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Read-only cache row; orderId is null for transactions not tied to an order.
 */
@Entity(tableName = "wallet_transactions_cache")
data class WalletTransactionEntity(
    @PrimaryKey val id: Int,
    val amount: Int,
    val transactionType: String,
    val description: String,
    val orderId: Int?,
    val createdAt: String
)
