/*
 * Holds one order line: a product reference, a quantity and a Long rial price.
 */
package com.caltero.app.core

data class StoreOrderItemDto(
    val id: Int,
    val productId: Int,
    val productTitle: String,
    val productImage: String,
    val quantity: Int,
    val priceRial: Long,
)
