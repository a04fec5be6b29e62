package com.caltero.app.ui.theme

internal class BottomNavChatClick(
    private val onSelect: (String) -> Unit,
) : () -> Unit {
    /**
     * Passes the fixed key "chat"; the receiver must use the same key to match the tab.
     */
    override fun invoke(): Unit = onSelect("chat")
}
