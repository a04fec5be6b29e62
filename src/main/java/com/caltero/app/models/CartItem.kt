package com.caltero.app.models

data class CartItem(
    val product: Product,
    var quantity: Int = 1,
    val selectedSize: String? = null
) {
    /**
     * Recomputed on each read, so it follows changes to quantity.
     */
    val totalPrice: Int get() = product.price * quantity
}
