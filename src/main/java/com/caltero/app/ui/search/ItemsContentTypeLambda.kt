package com.caltero.app.ui.search

/**
 * Index-based wrapper around a per-item content type function; an out-of-range index throws.
 */
class ItemsContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
