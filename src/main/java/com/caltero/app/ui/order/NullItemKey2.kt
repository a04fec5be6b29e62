package com.caltero.app.ui.order

/**
 * Item-key lambda that returns null for every element, leaving each list item without an explicit
 * key.
 */
class NullItemKey2 : (Any?) -> Nothing? {

    override fun invoke(p1: Any?): Nothing? {
        return null
    }

}
