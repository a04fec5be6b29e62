package com.caltero.app.ui.order

class ContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Maps a list index to the content type of that item; an index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
