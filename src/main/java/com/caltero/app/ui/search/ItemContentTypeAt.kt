package com.caltero.app.ui.search

/** `contentType = { index -> typeOfItem(items[index]) }`. */
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws from the list lookup before contentType runs.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
