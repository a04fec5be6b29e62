package com.caltero.app.ui.shop

/**
 * Gives every item a null content type, so all rows share one type.
 */
private object NullItemKey : (Any) -> Void? {
    override fun invoke(item: Any): Void? = null
}

/**
 * Key function that always returns null for any item.
 */
private data object NullItemKey2 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
