package com.caltero.app.ui.shop

private class ItemContentTypeAt(
    private val contentType: (CartItem) -> Any?,
    private val items: List<CartItem>
) : (Int) -> Any? {
    /**
     * The index must be within items, as with the key lookup.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
