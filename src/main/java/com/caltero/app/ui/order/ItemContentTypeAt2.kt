package com.caltero.app.ui.order

/**
 * Maps a list index to the content type for the element at that index; an index outside items
 * throws.
 */
class ItemContentTypeAt2(private val contentType: (Any?) -> Any, private val items: List<*>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return contentType(items[index])
    }
}
