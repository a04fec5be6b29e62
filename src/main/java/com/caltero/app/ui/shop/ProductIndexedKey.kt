package com.caltero.app.ui.shop

import com.caltero.app.models.Product

// Maps a LazyColumn index to the key of the product at that position.
class ProductIndexedKey(
    private val key: (Product) -> Any,
    private val items: List<Product>
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException if the index is past the end of the items list captured at
     * construction.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
