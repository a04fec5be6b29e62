package com.caltero.app.ui.order

/**
 * Click callback that opens a store order's detail screen; does nothing when no navigation
 * callback was given.
 */
internal class StoreOrderDetailClick(
    private val onNavigateStoreOrderDetail: ((Int) -> Unit)?,
    private val soId: Int,
) : () -> Unit {
    override fun invoke() {
        onNavigateStoreOrderDetail?.invoke(soId)
    }
}
