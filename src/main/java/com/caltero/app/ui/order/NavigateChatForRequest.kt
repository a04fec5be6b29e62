package com.caltero.app.ui.order

internal class NavigateChatForRequest(
    private val onNavigateChat: (Int, String, String) -> Unit,
    private val reqId: Int,
    private val custName: String
) : () -> Unit {
    override fun invoke() {
        onNavigateChat(reqId, custName, "")
    }
}
