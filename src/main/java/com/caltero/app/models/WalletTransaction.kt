package com.caltero.app.models

/** A wallet transaction; order is the linked order id, when there is one. */
data class WalletTransaction(
    val id: Int,
    val amount: Int,
    val type: String,
    val description: String,
    val order: Int? = null,
    val createdAt: String,
)
