package com.caltero.app.ui.order

internal class OrderChatClick(
    private val onNavigateChat: (Int, String, String) -> Unit,
    private val coId: Int,
    private val tailorName: String,
) : () -> Unit {
    override fun invoke() {
        // The third argument is always an empty string here.
        onNavigateChat(coId, tailorName, "")
    }
}
