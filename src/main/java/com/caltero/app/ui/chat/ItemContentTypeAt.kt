package com.caltero.app.ui.chat

internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Throws if index is outside items.
        return contentType(items[index])
    }
}
