package com.caltero.app.ui.order

class ItemKeyAt2(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Same index-to-key mapping as ItemKeyAt.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
