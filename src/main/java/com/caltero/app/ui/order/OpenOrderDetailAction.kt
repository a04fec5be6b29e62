package com.caltero.app.ui.order

import com.caltero.app.models.Order

internal class OpenOrderDetailAction(
    private val onNavigateOrderDetail: (Int) -> Unit,
    private val req: Order,
) : Function0<Unit> {
    override fun invoke() {
        // Passes only the order id on to the navigation callback.
        onNavigateOrderDetail(req.id)
    }
}
