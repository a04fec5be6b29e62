package com.caltero.app.ui.order

class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Maps a list index to the key of that item; an index outside items throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
