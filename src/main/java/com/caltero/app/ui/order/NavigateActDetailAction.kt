package com.caltero.app.ui.order

internal class NavigateActDetailAction(
    private val onNavigateOrderDetail: (Int) -> Unit,
    private val actId: Int
) : () -> Unit {
    override fun invoke() {
        onNavigateOrderDetail(actId)
    }
}
