package com.caltero.app.ui.shop

private class ItemKeyAt(
    private val key: (CartItem) -> Any,
    private val items: List<CartItem>
) : (Int) -> Any {
    /**
     * The index must be within items, else this throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
