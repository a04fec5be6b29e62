package com.caltero.app.ui.ads

// Maps a list index to the content type of the item at that index.
private class ItemContentTypeAccessor(
    private val contentType: (PromotablePost) -> Any,

    private val items: List<PromotablePost>
) : Function1<Int, Any?> {
    /**
     * Reads items by index, so the list must not shrink between sizing and lookup.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
