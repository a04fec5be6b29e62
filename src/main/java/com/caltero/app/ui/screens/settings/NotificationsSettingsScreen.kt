/*
 * Builds a right-to-left screen of on/off rows for order, chat and bid notifications, haptic
 * feedback and sound. A tap on a row flips that row's state and redraws it. It then writes the new
 * value into the screen's preferences, saves them locally and sends only that row's key to the
 * server.
 */
package com.caltero.app.ui.screens.settings

class NotificationsSettingsScreen : com.caltero.app.ui.actionbar.BaseFragment() {

    /**
     * Working copy of the cached preferences. Each toggle replaces it with an updated copy, so
     * later saves keep earlier changes made on this screen.
     */
    private var prefs = com.caltero.app.storage.CalteroStorage.preferencesCache

    override fun createView(context: android.content.Context): android.view.View {
        val container = android.widget.LinearLayout(context)
        container.orientation = android.widget.LinearLayout.VERTICAL
        container.setBackgroundColor(com.caltero.app.core.Theme.colorBg)
        container.layoutDirection = android.view.View.LAYOUT_DIRECTION_RTL

        container.addView(com.caltero.app.ui.components.AtomicHeaderBar(
            context = context,
            title = "اعلان‌ها و صدا",
            onBack = { finishFragment() }
        ))

        val list = android.widget.LinearLayout(context)
        list.orientation = android.widget.LinearLayout.VERTICAL

        list.addView(prefToggle(context, "اعلان سفارش‌ها و پرداخت‌ها", "notifications_orders", prefs.notificationsOrders) { v -> prefs = prefs.copy(notificationsOrders = v) })
        list.addView(prefToggle(context, "اعلان پیام‌های گفتگو", "notifications_chat", prefs.notificationsChat) { v -> prefs = prefs.copy(notificationsChat = v) })
        list.addView(prefToggle(context, "اعلان پیشنهادهای خیاطان و مناقصات", "notifications_bids", prefs.notificationsBids) { v -> prefs = prefs.copy(notificationsBids = v) })
        list.addView(prefToggle(context, "لرزش بازخورد (Haptic)", "haptic_feedback", prefs.hapticFeedback) { v -> prefs = prefs.copy(hapticFeedback = v) })
        // The final row passes false, so no divider is drawn under it.
        list.addView(prefToggle(context, "صدای اعلان و پیام", "sound_enabled", prefs.soundEnabled, false) { v -> prefs = prefs.copy(soundEnabled = v) })

        container.addView(list)
        return container
    }

    private fun prefToggle(
        ctx: android.content.Context,
        title: String,
        key: String,
        init: Boolean,
        divider: Boolean = true,
        onToggle: (Boolean) -> Unit
    ): com.caltero.app.ui.cells.SettingTextCell {
        // Each row keeps its checked state in this captured variable, seeded once from init; prefs
        // is written here but never read back.
        var cur = init
        val cell = com.caltero.app.ui.cells.SettingTextCell(ctx)
        cell.bind(title, isToggle = true, isChecked = cur, showDivider = divider)
        cell.setOnClickListener {
            cur = !cur
            cell.bind(title, isToggle = true, isChecked = cur, showDivider = divider)
            // onToggle must run before the save so the stored preferences already contain the new
            // value.
            onToggle(cur)
            com.caltero.app.storage.CalteroStorage.saveAppPreferences(prefs) // cache immediately
            com.caltero.app.core.ApiClient.updateAppPreferences(mapOf(key to cur))
        }
        return cell
    }
}
