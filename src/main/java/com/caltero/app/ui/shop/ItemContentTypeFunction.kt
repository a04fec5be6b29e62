package com.caltero.app.ui.shop

/**
 * Adapts a per-item content-type lambda to the index-based form by looking up items[index].
 */
private class ItemContentTypeFunction(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
