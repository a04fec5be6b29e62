package com.caltero.app.ui.shop

private object ProductIdKey : (CartItem) -> Any {
    /**
     * Product id is the list key, so one product must not appear twice in the cart.
     */
    override fun invoke(item: CartItem): Any = item.product.id
}
