package com.caltero.app.ui.shop

import androidx.compose.runtime.MutableState

import com.caltero.app.repository.CalteroRepository

private class RemoveFromCartAction(
    private val repo: CalteroRepository,
    private val item: CartItem,
    private val cartItems: MutableState<List<CartItem>>
) : () -> Unit {
    override fun invoke() {
        // Removal is keyed by product id, matching the list key.
        repo.removeFromCart(item.product.id)
        cartItems.refreshCart(repo)
    }
}
