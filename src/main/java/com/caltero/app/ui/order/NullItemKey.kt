package com.caltero.app.ui.order

/**
 * Item-key lambda that returns null for every element, leaving each list item without an explicit
 * key.
 */
class NullItemKey : (Any?) -> Nothing? {

    override fun invoke(p1: Any?): Nothing? {
        return null
    }

}

// Default content type for lazy list items: every item maps to null.
internal object NullContentType : Function1<Any?, Any?> {
    override fun invoke(it: Any?): Any? = null
}
