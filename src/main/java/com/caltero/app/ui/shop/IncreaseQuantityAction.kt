package com.caltero.app.ui.shop

private class IncreaseQuantityAction(
    private val item: CartItem,
    private val onQuantityChange: (Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Stock of zero or less is treated as 1, so quantity can still reach one.
        if (item.quantity < item.product.stock.coerceAtLeast(1)) {
            onQuantityChange(item.quantity + 1)
        }
    }
}
