package com.caltero.app.ui.shop

/**
 * Gives every item the same null content type, so all rows count as one type.
 */
private data object NullContentType : (Any) -> Nothing? {
    override fun invoke(item: Any) = null
}
