package com.caltero.app.ui.search

internal class OpenOrderClick(
    private val onNavigateOrderDetail: (Int) -> Unit,
    private val ord: OpenOrderSearchResult,
) : () -> Unit {
    override fun invoke() {
        onNavigateOrderDetail(ord.id)
    }
}
