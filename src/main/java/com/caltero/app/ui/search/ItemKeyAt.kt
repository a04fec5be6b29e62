package com.caltero.app.ui.search

/** `key = { index -> keyOfItem(items[index]) }`. */
class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws from the list lookup before key runs.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
