package com.caltero.app.ui.chat

/**
 * A key function that gives null for every item.
 */
internal object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
