package com.caltero.app.ui.viewmodel

import com.caltero.app.models.Product

/**
 * Cart Item Model
 */
data class CartItem(
    val product: Product,
    val quantity: Int,
    val selectedSize: String?
) {
    /**
     * Price scales linearly; a quantity of 3 at price 10 gives 30.
     */
    val totalPrice get() = product.price * quantity
}
