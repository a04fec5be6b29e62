/*
 * Renders a chat settings page with a single cell that cycles the chat font size through a fixed
 * list. Each tap replaces the local prefs with a copy, saves it through CalteroStorage, rebinds
 * the label with Persian digits and sends only the changed key to ApiClient.
 */
package com.caltero.app.ui.screens.settings

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar

class ChatSettingsScreen : BaseFragment() {
    /**
     * This holds the value read when the fragment is constructed, and each change replaces it with
     * a copy(), so later taps build on the local value.
     */
    private var prefs = CalteroStorage.preferencesCache

    override fun createView(context: Context): View {
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        layout.addView(AtomicHeaderBar(
            context,
            title = "تنظیمات پیام‌رسان",
            onBackClick = { finishFragment() }
        ))

        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }

        val sizes = listOf(12, 14, 16, 18)
        val fontCell = SettingTextCell(context)
        fontCell.bind(
            title = "اندازه فونت پیام‌های چت",
            value = AndroidUtilities.toPersianDigits(prefs.chatFontSize.toString()) + " px"
        )
        fontCell.setOnClickListener {
            // Cycle to the next size; an unknown current size starts from the first entry
            val currentIdx = sizes.indexOf(prefs.chatFontSize).coerceAtLeast(0)
            // The modulo wraps the index around. For example, 18 is at index 3, so (3+1)%4=0 and
            // the next size is 12. An unlisted value such as 15 gives index -1, which is coerced
            // to 0, so the next size is 14.
            val nextSize = sizes[(currentIdx + 1) % sizes.size]
            prefs = prefs.copy(chatFontSize = nextSize)
            // The new size is stored locally before the server call, which sends it under the
            // snake_case key chat_font_size.
            CalteroStorage.saveAppPreferences(prefs)
            fontCell.bind("اندازه فونت پیام‌های چت", AndroidUtilities.toPersianDigits(nextSize.toString()) + " px")
            ApiClient.updateAppPreferences(mapOf("chat_font_size" to nextSize))
        }
        container.addView(fontCell)

        layout.addView(container)
        return layout
    }
}
