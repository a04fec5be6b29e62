package com.caltero.app.ui.search

/**
 * Adapts an item-based key function to the index-based form; index must be within items.
 */
class ItemsKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
