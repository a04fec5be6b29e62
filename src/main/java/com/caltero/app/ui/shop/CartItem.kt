package com.caltero.app.ui.shop

import com.caltero.app.models.Product

/**
 * selectedSize is optional and defaults to null.
 */
data class CartItem(val product: Product, val quantity: Int, val selectedSize: String? = null) {
    /**
     * Recomputed on each read, so it follows current product price.
     */
    val totalPrice: Int get() = product.price * quantity
}
