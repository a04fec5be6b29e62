package com.caltero.app.ui.notifications

class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * index must lie within items, or the list lookup throws; the key function receives the
     * element, which may be null.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
