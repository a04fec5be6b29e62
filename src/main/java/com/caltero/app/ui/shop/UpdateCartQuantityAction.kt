package com.caltero.app.ui.shop

import androidx.compose.runtime.MutableState

import com.caltero.app.repository.CalteroRepository

private class UpdateCartQuantityAction(
    private val repo: CalteroRepository,
    private val item: CartItem,
    private val cartItems: MutableState<List<CartItem>>
) : (Int) -> Unit {
    override fun invoke(quantity: Int) {
        // The quantity is passed through unchecked; bounds come from the caller, such as the
        // increase action.
        repo.updateCartQuantity(item.product.id, quantity)
        // Reread from the repository so the list shows its stored state.
        cartItems.refreshCart(repo)
    }
}
