package com.caltero.app.ui.search

/** `key = null` (used by Tailors branch `items`). */
object NullItemKey : (Any?) -> Nothing? {
    /**
     * Always returns null, whatever item it is given.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
