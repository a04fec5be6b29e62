/*
 * Shows a settings screen for two workshop values, the average order lead time in days and the
 * deposit percent, prefilled from the cached preferences. On save, both fields are parsed and
 * limited to a range, then sent together through ApiClient.updateAppPreferences. The callback
 * either shows a success toast and closes the screen, or shows the error message and keeps the
 * screen open.
 */
package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.PillActionButton

// ─────────────────────────────────────────────────────────────────────────────
// DRESSMAKING LEAD TIME & DEPOSITS CONFIGURATOR
// ─────────────────────────────────────────────────────────────────────────────

class TailorLeadTimeScreen : BaseFragment() {
    /**
     * The save button's lambda captures both input boxes, so it reads whatever text they hold at
     * tap time.
     */
    override fun createView(context: Context): View {
        // Right-to-left direction makes the header, fields and button lay out from the right.
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(Theme.colorBg); layoutDirection = View.LAYOUT_DIRECTION_RTL }
        root.addView(AtomicHeaderBar(context, "زمان تحویل و بیعانه کارگاه", "", "", { finishFragment() }, null))

        val wrap = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL; setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(16f), AndroidUtilities.dp(16f), AndroidUtilities.dp(24f))
        }

        // The cache is read only once, here, so the fields show the values current when the view
        // was built.
        val prefs = CalteroStorage.preferencesCache

        val daysInput = AtomicInputBox(context, "میانگین روزهای تحویل سفارش", prefs.tailorAvgLeadDays.toString(), isNumeric = true)
        val percentInput = AtomicInputBox(context, "درصد بیعانه (۳۰ تا ۱۰۰)", prefs.tailorDepositPercent.toString(), isNumeric = true)

        val d1Param = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { bottomMargin = AndroidUtilities.dp(12f) }
        val p1Param = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { bottomMargin = AndroidUtilities.dp(18f) }

        wrap.addView(daysInput, d1Param)
        wrap.addView(percentInput, p1Param)

        // Worked cases: percent "250" becomes 100, days "0" becomes 1, and text that is not a
        // number, such as a value too large for Int, becomes 14 days or 50 percent. The button is
        // 52dp tall and full width.
        wrap.addView(PillActionButton(context, "ذخیره تنظیمات کارگاه", PillActionButton.Style.GRADIENT, onClick = {
            // Invalid input falls back to defaults; valid values are clamped to the allowed range
            val rawDays = AndroidUtilities.normalizePhone(daysInput.editText.text.toString()).toIntOrNull()?.coerceIn(1, 180) ?: 14
            val rawPercent = AndroidUtilities.normalizePhone(percentInput.editText.text.toString()).toIntOrNull()?.coerceIn(30, 100) ?: 50

            ApiClient.updateAppPreferences(mapOf(
                "tailor_avg_lead_days" to rawDays,
                "tailor_deposit_percent" to rawPercent
            )) { res ->
                res.fold(
                    onSuccess = {
                        showToast(context, "تنظیمات کارگاه ذخیره شد"); finishFragment()
                    },
                    onFailure = { e -> showToast(context, e.message ?: "خطا در ذخیره") }
                )
            }
        }), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(52f)))

        // The fields and button go below the header because they are added after it.
        root.addView(wrap)
        return root
    }
}
