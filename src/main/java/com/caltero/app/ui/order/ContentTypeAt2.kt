package com.caltero.app.ui.order

class ContentTypeAt2(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Same index-to-content-type mapping as ContentTypeAt.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
