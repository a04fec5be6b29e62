package com.caltero.app.ui.order

internal class NavigateChatForAct(
    private val onNavigateChat: (Int, String, String) -> Unit,
    private val actId: Int,
    private val custName: String
) : () -> Unit {
    override fun invoke() {
        onNavigateChat(actId, custName, "")
    }
}
