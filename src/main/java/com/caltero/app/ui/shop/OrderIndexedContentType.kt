package com.caltero.app.ui.shop

import com.caltero.app.models.StoreOrder

/**
 * Maps a LazyColumn index to the content type of the order at that position.
 */
class OrderIndexedContentType(
    private val contentType: (StoreOrder) -> Any?,
    private val items: List<StoreOrder>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
