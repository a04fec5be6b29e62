package com.caltero.app.ui.shop

private class DecreaseQuantityAction(
    private val onQuantityChange: (Int) -> Unit,
    private val item: CartItem
) : () -> Unit {
    /**
     * No lower bound here, so a quantity of 1 yields 0; the receiver decides.
     */
    override fun invoke() = onQuantityChange(item.quantity - 1)
}
