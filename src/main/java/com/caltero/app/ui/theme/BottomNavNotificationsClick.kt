package com.caltero.app.ui.theme

internal class BottomNavNotificationsClick(
    private val onSelect: (String) -> Unit,
) : () -> Unit {
    /**
     * Passes the fixed key "notifications"; it must match the key the receiver compares against.
     */
    override fun invoke(): Unit = onSelect("notifications")
}
