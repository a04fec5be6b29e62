package com.caltero.app.ui.shop

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.caltero.app.repository.CalteroRepository

private class CartItemListItemContent(
    private val items: List<CartItem>,
    private val repo: CalteroRepository,
    private val cartItems: MutableState<List<CartItem>>
) {
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        // Reads from the captured snapshot; the index must come from this same list.
        val item = items[index]
        // New action objects are built per composition, each bound to this row's item.
        CartItemCard(
            item = item,
            onQuantityChange = UpdateCartQuantityAction(repo, item, cartItems),
            onRemove = RemoveFromCartAction(repo, item, cartItems)
        )
    }
}
