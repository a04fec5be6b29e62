package com.caltero.app.ui.support

/**
 * Default content type for LazyColumn items(): no content type for any item.
 */
private object NullContentType : (Any?) -> Any? {
    /**
     * Returning null puts every row in one shared content type.
     */
    override fun invoke(item: Any?) = null
}
