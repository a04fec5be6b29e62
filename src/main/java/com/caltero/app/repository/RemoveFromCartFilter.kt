package com.caltero.app.repository

import com.caltero.app.models.CartItem

/**
 * Matches cart items by product id, so every line for that product matches.
 */
private class RemoveFromCartFilter(
    private val productId: Int
) : (CartItem) -> Boolean {
    override fun invoke(item: CartItem): Boolean = item.product.id == productId
}
