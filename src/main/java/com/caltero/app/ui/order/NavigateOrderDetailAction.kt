package com.caltero.app.ui.order

internal class NavigateOrderDetailAction(
    private val onNavigateOrderDetail: (Int) -> Unit,
    private val reqId: Int
) : () -> Unit {
    override fun invoke() {
        onNavigateOrderDetail(reqId)
    }
}
