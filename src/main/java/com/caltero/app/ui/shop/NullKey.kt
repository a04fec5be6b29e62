package com.caltero.app.ui.shop

// Default content type for LazyColumn items: every item gets null.
object NullKey : (Any) -> Any? {
    /**
     * Returning null for every item puts all items in one content type, so any item slot can be
     * reused for any other.
     */
    override fun invoke(item: Any): Any? = null
}
