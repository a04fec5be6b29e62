package com.caltero.app.ui.shop

import com.caltero.app.models.StoreOrder

/**
 * Stable shared key selector; list items are keyed by order id.
 */
private data object StoreOrderKey : (StoreOrder) -> Any {
    override fun invoke(item: StoreOrder) = item.id
}
