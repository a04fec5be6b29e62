package com.caltero.app.ui.search

import com.caltero.app.models.Product

/**
 * Adapts a product key function to the index-based form a lazy list expects; index must be valid
 * for items.
 */
class SearchItemKey(private val key: Function1<Product, Any>, private val items: List<Product>) :
    Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
