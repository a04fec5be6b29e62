package com.caltero.app.ui.shop

import com.caltero.app.models.StoreOrder

/**
 * Maps a LazyColumn index to the key of the order at that position; an out-of-range index throws.
 */
class OrderIndexedKey(
    private val key: (StoreOrder) -> Any,
    private val items: List<StoreOrder>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
