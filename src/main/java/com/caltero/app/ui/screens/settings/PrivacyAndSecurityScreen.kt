/*
 * Builds a right-to-left privacy screen with two rows that cycle who can see the last-seen time
 * and the phone number. Two more rows open the active sessions and blocked users screens. A
 * visibility tap advances the value, saves the updated preferences locally, relabels the row and
 * sends the new value to the server.
 */
package com.caltero.app.ui.screens.settings

class PrivacyAndSecurityScreen : com.caltero.app.ui.actionbar.BaseFragment() {

    /**
     * Working copy of the cached preferences, replaced on each visibility tap so the next tap
     * cycles from the latest value.
     */
    private var prefs = com.caltero.app.storage.CalteroStorage.preferencesCache

    // Visibility selectors
    private val visOptions = listOf("everyone" to "همه", "followers" to "دنبال‌کنندگان", "nobody" to "هیچکس")

    override fun createView(context: android.content.Context): android.view.View {
        val container = android.widget.LinearLayout(context)
        container.orientation = android.widget.LinearLayout.VERTICAL
        container.setBackgroundColor(com.caltero.app.core.Theme.colorBg)
        container.layoutDirection = android.view.View.LAYOUT_DIRECTION_RTL

        container.addView(com.caltero.app.ui.components.AtomicHeaderBar(
            context = context,
            title = "حریم خصوصی و امنیت",
            onBack = { finishFragment() }
        ))

        val list = android.widget.LinearLayout(context)
        list.orientation = android.widget.LinearLayout.VERTICAL

        val lastSeenCell = com.caltero.app.ui.cells.SettingTextCell(context)
        lastSeenCell.bind("نمایش آخرین بازدید (چت)", visLabel(prefs.privacyLastSeen))
        lastSeenCell.setOnClickListener {
            val s = nextVis(prefs.privacyLastSeen)
            prefs = prefs.copy(privacyLastSeen = s)
            com.caltero.app.storage.CalteroStorage.saveAppPreferences(prefs)
            lastSeenCell.bind("نمایش آخرین بازدید (چت)", visLabel(s))
            com.caltero.app.core.ApiClient.updateAppPreferences(mapOf("privacy_last_seen" to s))
        }

        val phoneCell = com.caltero.app.ui.cells.SettingTextCell(context)
        phoneCell.bind("نمایش شماره موبایل", visLabel(prefs.privacyPhone))
        phoneCell.setOnClickListener {
            val s = nextVis(prefs.privacyPhone)
            prefs = prefs.copy(privacyPhone = s)
            com.caltero.app.storage.CalteroStorage.saveAppPreferences(prefs)
            phoneCell.bind("نمایش شماره موبایل", visLabel(s))
            com.caltero.app.core.ApiClient.updateAppPreferences(mapOf("privacy_phone" to s))
            // Phone visibility is also written to the profile under a different key, and the empty
            // callback ignores the result.
            com.caltero.app.core.ApiClient.updateMeProfile(mapOf("phone_visibility" to s)) {}
        }

        val sessionsCell = com.caltero.app.ui.cells.SettingTextCell(context)
        sessionsCell.bind("نشست‌های فعال", "دستگاه فعلی")
        sessionsCell.setOnClickListener {
            presentFragment(com.caltero.app.ui.screens.settings.ActiveSessionsScreen())
        }

        val blockedCell = com.caltero.app.ui.cells.SettingTextCell(context)
        // showDivider = false leaves the final row without a divider.
        blockedCell.bind("کاربران مسدودشده و گزارش", showDivider = false)
        blockedCell.setOnClickListener {
            presentFragment(com.caltero.app.ui.screens.settings.BlockedUsersScreen())
        }

        list.addView(lastSeenCell)
        list.addView(phoneCell)
        list.addView(sessionsCell)
        list.addView(blockedCell)

        container.addView(list)
        return container
    }

    /**
     * An unrecognised stored value shows the label of the everyone option.
     */
    private fun visLabel(v: String) = visOptions.firstOrNull { it.first == v }?.second ?: "همه"

    /**
     * Adds one to the current index and wraps by the list size. For example, nobody at index 2
     * gives (2+1)%3 = 0, which is everyone. An unknown value gives -1, coerced to 0, so it moves
     * to followers.
     */
    private fun nextVis(v: String) = visOptions[(visOptions.indexOfFirst { it.first == v }.coerceAtLeast(0) + 1) % visOptions.size].first
}
