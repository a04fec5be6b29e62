package com.caltero.app.ui.shop

import com.caltero.app.models.StoreOrder

/**
 * Holds the order, so a click always passes the id it was built with.
 */
private class StoreOrderDetailClick(
    private val onNavigateStoreOrderDetail: (Int) -> Unit,
    private val order: StoreOrder
) : () -> Unit {
    override fun invoke() = onNavigateStoreOrderDetail(order.id)
}
