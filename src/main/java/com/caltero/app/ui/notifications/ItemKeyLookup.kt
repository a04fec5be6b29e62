package com.caltero.app.ui.notifications

// Maps an index to the key of the item at that position, used as the LazyListScope `key` provider.
private class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? { override fun invoke(index: Int): Any? = key(items[index]) }
