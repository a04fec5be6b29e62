package com.caltero.app.ui.order

/**
 * Key function that always returns null, for callers that need a key lambda but want no stable
 * keys.
 */
object WorkbenchItemNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
