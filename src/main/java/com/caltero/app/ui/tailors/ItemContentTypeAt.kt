package com.caltero.app.ui.tailors

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Looks up the item at this index and passes it to the content-type function. An index outside
     * the list throws.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
