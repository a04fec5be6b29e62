package com.caltero.app.ui.order

import com.caltero.app.models.Order

internal class OrderDetailNavigateAction(
    private val onNavigateOrderDetail: (Int) -> Unit,
    private val order: Order
) : () -> Unit {
    override fun invoke() {
        // Passes only the order id; the order itself is captured when the action is built.
        onNavigateOrderDetail(order.id)
    }
}
