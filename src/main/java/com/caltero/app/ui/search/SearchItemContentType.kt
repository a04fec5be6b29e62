package com.caltero.app.ui.search

import com.caltero.app.models.Product

/**
 * Maps an index to the product's content type; rows of equal type may reuse composition, and index
 * must be in range.
 */
class SearchItemContentType(private val contentType: Function1<Product, Any?>, private val items: List<Product>) :
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return this.contentType(items.get(index))
    }
}
