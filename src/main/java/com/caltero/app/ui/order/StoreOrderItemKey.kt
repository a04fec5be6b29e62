package com.caltero.app.ui.order

import com.caltero.app.models.StoreOrder

/**
 * Maps a list index to the caller's key for that order; index must be within items.
 */
internal class StoreOrderItemKey(
    private val key: (StoreOrder) -> Any,
    private val items: List<StoreOrder>
) : Function1<Int, Any> {
    override fun invoke(index: Int) = key(items[index])
}
