/*
 * Shows two tappable settings rows that flip the interface language between "fa" and "en" and the
 * order calendar between "jalali" and "gregorian". Each tap computes the other value, replaces the
 * prefs snapshot with a copy, saves it locally, rebinds the row's text and then sends only the
 * changed key to the server. Because both rows share prefs, a change made in one row is kept when
 * the other row saves.
 */
package com.caltero.app.ui.screens.settings

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar

class LanguageAndCultureScreen : BaseFragment() {
    /**
     * Read once when the fragment is created; each tap replaces it with the copy that was just
     * saved.
     */
    private var prefs = CalteroStorage.preferencesCache

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = android.view.View.LAYOUT_DIRECTION_RTL
        }

        root.addView(AtomicHeaderBar(
            context = context,
            title = "زبان و تقویم",
            onBackClick = { finishFragment() }
        ))

        val container = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

        val languageCell = SettingTextCell(context).apply {
            // Only the exact value "en" shows English; any other value, including an unset one,
            // shows the Persian label.
            bind(
                title = "زبان رابط کاربری",
                value = if (prefs.language == "en") "English" else "فارسی"
            )
            setOnClickListener {
                // Only "fa" switches to "en"; "en" or any other value switches to "fa".
                val nextLanguage = if (prefs.language == "fa") "en" else "fa"
                prefs = prefs.copy(language = nextLanguage)
                CalteroStorage.saveAppPreferences(prefs)
                bind(
                    title = "زبان رابط کاربری",
                    value = if (nextLanguage == "en") "English" else "فارسی"
                )
                // The preference is already saved locally before this request, so the row shows
                // the new value whatever the server replies.
                ApiClient.updateAppPreferences(mapOf("language" to nextLanguage))
            }
        }
        container.addView(languageCell)

        val calendarCell = SettingTextCell(context).apply {
            // Only the exact value "gregorian" shows the Gregorian label; anything else shows the
            // solar Hijri label.
            bind(
                title = "نوع تقویم سفارش‌ها",
                value = if (prefs.calendarType == "gregorian") "میلادی" else "هجری شمسی",
                showDivider = false
            )
            setOnClickListener {
                // Only "jalali" switches to "gregorian"; "gregorian" or any other value switches
                // to "jalali".
                val nextType = if (prefs.calendarType == "jalali") "gregorian" else "jalali"
                prefs = prefs.copy(calendarType = nextType)
                CalteroStorage.saveAppPreferences(prefs)
                bind(
                    title = "نوع تقویم سفارش‌ها",
                    value = if (nextType == "gregorian") "میلادی" else "هجری شمسی",
                    showDivider = false
                )
                ApiClient.updateAppPreferences(mapOf("calendar_type" to nextType))
            }
        }
        container.addView(calendarCell)

        root.addView(container)
        return root
    }
}
