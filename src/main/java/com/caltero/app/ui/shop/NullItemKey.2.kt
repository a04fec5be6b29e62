package com.caltero.app.ui.shop

/**
 * Key function that always returns null for any item.
 */
private data object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
