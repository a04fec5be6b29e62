package com.caltero.app.ui.theme

internal class FilterChipContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    /**
     * Throws IndexOutOfBoundsException when i is outside the items list.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])

}
