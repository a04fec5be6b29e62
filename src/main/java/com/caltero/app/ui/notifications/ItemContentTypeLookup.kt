package com.caltero.app.ui.notifications

// Maps an index to the content type of the item at that position, used as the LazyListScope contentType provider.
private class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? { override fun invoke(index: Int): Any? = contentType(items[index]) }
