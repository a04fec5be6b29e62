package com.caltero.app.ui.theme

/** Bottom navigation click handler that selects the "home" tab. */
internal class BottomNavHomeClick(
    private val onSelect: (String) -> Unit,
) : () -> Unit {
    /**
     * Passes the fixed key "home"; the receiver must use the same key to match the tab.
     */
    override fun invoke(): Unit = onSelect("home")
}
