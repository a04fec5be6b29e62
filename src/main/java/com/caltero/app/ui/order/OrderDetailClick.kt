package com.caltero.app.ui.order

/**
 * Click callback that passes the order id to the order detail navigation.
 */
internal class OrderDetailClick(
    private val onNavigateOrderDetail: (Int) -> Unit,
    private val coId: Int,
) : () -> Unit {
    override fun invoke() {
        onNavigateOrderDetail(coId)
    }
}
