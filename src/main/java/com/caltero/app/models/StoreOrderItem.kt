package com.caltero.app.models

/**
 * Order line; productId is nullable, so callers must handle items without a linked product.
 */
data class StoreOrderItem(
    val id: Int,
    val productId: Int?,
    val productTitle: String,
    val productImage: String = "",
    val quantity: Int = 1,
    val price: Int = 0
)
