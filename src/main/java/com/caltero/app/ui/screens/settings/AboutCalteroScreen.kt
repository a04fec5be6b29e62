/*
 * Builds a static about screen laid out right to left: a header bar whose back action closes the
 * fragment, then a padded column with a description text and two tappable rows. The update row
 * shows a toast, asks ApiClient for update info asynchronously, and reports the outcome in a
 * second toast. The download row hands a fixed page to the external browser. Nothing is kept in
 * fields, so each createView call builds a fresh view tree.
 */
package com.caltero.app.ui.screens.settings

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar

class AboutCalteroScreen : BaseFragment() {

    override fun createView(context: Context): View {
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            // Child views inherit the layout direction by default, so setting RTL here makes the
            // header and every row below lay out right to left.
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        container.addView(AtomicHeaderBar(context, "درباره نژوا", onBackClick = { finishFragment() }))

        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Padding is 18dp on the start, top and end, and 24dp at the bottom.
            setPadding(AndroidUtilities.dp(18f), AndroidUtilities.dp(18f), AndroidUtilities.dp(18f), AndroidUtilities.dp(24f))
        }

        val descriptionLabel = TextView(context).apply {
            text = "نژوا — پلتفرم تخصصی سفارش دوخت، هنر سوزن‌دوزی بلوچی و فروشگاه آثار دست‌دوز\n\nنسخه اپلیکیشن: 6.3.0 (کد ساخت 5396)\nساخته شده با معماری Native Pure View & Canvas"
            typeface = AndroidUtilities.fontRegular
            setTextSize(14f)
            setTextColor(Theme.colorTextPrimary)
            // Adds 5dp of extra space between lines, while the 1.0 multiplier leaves the font's
            // own line height unchanged.
            setLineSpacing(AndroidUtilities.dpf(5f), 1.0f)
            setPadding(0, 0, 0, AndroidUtilities.dp(18f))
        }
        content.addView(descriptionLabel)

        // Update check row
        val updateRow = SettingTextCell(context)
        updateRow.bind("بررسی نسخه جدید اپلیکیشن (بروزرسانی درون‌برنامه‌ای)", "نسخه فعلی 6.3.0", isAccent = true)
        updateRow.setOnClickListener {
            showToast(context, "در حال بررسی نسخه جدید...")
            // The callback result picks the message: a non-null info names its latestVersionName,
            // and null shows the up-to-date message instead.
            ApiClient.checkUpdate { info ->
                if (info != null) {
                    showToast(context, "نسخه ${info.latestVersionName} آماده دانلود است! نوار بالای صفحه را لمس کنید یا دانلود مستقیم را بزنید.")
                } else {
                    showToast(context, "اپلیکیشن شما به آخرین نسخه بروز است")
                }
            }
        }
        content.addView(updateRow)

        // Direct download link row
        val siteDownloadRow = SettingTextCell(context)
        siteDownloadRow.bind("دانلود مستقیم آخرین نسخه APK از سایت", "app.example/download")
        siteDownloadRow.setOnClickListener {
            LaunchActivity.openExternalBrowser("https://app.example/download/android/app.apk")
        }
        content.addView(siteDownloadRow)

        container.addView(content)

        return container
    }
}
