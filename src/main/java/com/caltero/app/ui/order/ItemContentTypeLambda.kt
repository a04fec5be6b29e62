package com.caltero.app.ui.order

import com.caltero.app.models.StoreOrder

/**
 * Maps a list index to the caller's content type for that order; may return null.
 */
internal class ItemContentTypeLambda(
    private val contentType: (StoreOrder) -> Any?,
    private val items: List<StoreOrder>
) : Function1<Int, Any?> {
    override fun invoke(index: Int) = contentType(items[index])
}
