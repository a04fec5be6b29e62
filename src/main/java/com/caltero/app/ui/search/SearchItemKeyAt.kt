package com.caltero.app.ui.search

import com.caltero.app.models.Product

/**
 * Same as the index key adapter but allows a null key, which the lazy list then treats as its
 * default position key.
 */
class SearchItemKeyAt(private val key: Function1<Product, Any?>, private val items: List<Product>) :
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items.get(index))
    }
}
