package com.caltero.app.ui.tailors

// Every list item shares the same (null) content type
object DefaultContentType : (Any?) -> Void? {
    /**
     * Returns null for every value, so the list treats all rows as a single type.
     */
    override fun invoke(value: Any?) = null
}
