package com.caltero.app.ui.theme

internal class BottomNavOrdersClick(
    private val onSelect: (String) -> Unit,
) : () -> Unit {
    /**
     * Passes the fixed key "orders"; the receiver must use the same key to match the tab.
     */
    override fun invoke(): Unit = onSelect("orders")
}
