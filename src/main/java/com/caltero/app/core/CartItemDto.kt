/*
 * Pairs a product with its ordered quantity.
 */
package com.caltero.app.core

data class CartItemDto(
    val product: ProductDto,
    val quantity: Int,
) {
    /**
     * Recomputed on each read; for example, a price of 250000 times quantity 3 gives 750000.
     */
    val lineTotalRial: Long get() = product.price * quantity.toLong()
}
