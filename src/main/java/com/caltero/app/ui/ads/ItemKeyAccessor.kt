package com.caltero.app.ui.ads

// Maps a list index to the key of the item at that index.
private class ItemKeyAccessor(
    private val key: (PromotablePost) -> Any,

    private val items: List<PromotablePost>
) : Function1<Int, Any?> {
    /**
     * Throws IndexOutOfBoundsException if index is outside items.
     */
    override operator fun invoke(index: Int): Any? = key(items[index])
}
