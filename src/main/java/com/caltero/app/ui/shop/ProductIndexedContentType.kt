package com.caltero.app.ui.shop

import com.caltero.app.models.Product

/**
 * Maps a LazyColumn index to the content type of the product at that position.
 */
class ProductIndexedContentType(
    private val contentType: (Product) -> Any?,
    private val items: List<Product>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
