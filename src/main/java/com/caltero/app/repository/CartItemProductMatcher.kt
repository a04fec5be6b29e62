package com.caltero.app.repository

import com.caltero.app.models.CartItem

// ─── Cart ────────────────────────────────────────────────────────────────────

class CartItemProductMatcher(private val productId: Int) : (CartItem) -> Boolean {
    /**
     * Matches by product id only, so every cart item for the same product matches regardless of
     * other fields.
     */
    override fun invoke(item: CartItem): Boolean = item.product.id == productId
}
