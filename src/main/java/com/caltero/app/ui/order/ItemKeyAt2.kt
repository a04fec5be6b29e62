package com.caltero.app.ui.order

/**
 * Maps a list index to the key for the element at that index; an index outside items throws.
 */
class ItemKeyAt2(val key: (Any?) -> Any, private val items: List<*>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
