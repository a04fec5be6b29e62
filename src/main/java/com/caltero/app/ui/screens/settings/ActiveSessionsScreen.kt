package com.caltero.app.ui.screens.settings

import android.content.Context
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.screens.auth.WelcomeAuthScreen

/**
 * Lists only the current device, using the Build fields. No server session list is fetched here.
 */
class ActiveSessionsScreen : BaseFragment() {

    override fun createView(context: Context): View {
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        container.addView(AtomicHeaderBar(context, "نشست‌های فعال", onBackClick = { finishFragment() }))

        val sessionsListLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }

        // Render current device row
        val currentDeviceCell = SettingTextCell(context)
        // Manufacturer, model and Android release come from the device itself, so this row needs
        // no network.
        currentDeviceCell.bind("${Build.MANUFACTURER} ${Build.MODEL}", "اندروید ${Build.VERSION.RELEASE} • نشست فعلی")
        sessionsListLayout.addView(currentDeviceCell)

        // Logout from all devices button
        val logoutAllCell = SettingTextCell(context)
        logoutAllCell.bind("خروج از همه دستگاه‌ها", "ابطال فوری کل توکن‌ها", isDanger = true)
        logoutAllCell.setOnClickListener {
            // As on the account screen, the confirmation toast shows only when the server reports
            // success, and the reset to the welcome screen always happens.
            ApiClient.logoutAllDevices { success ->
                showToast(context, if (success.isSuccess) "تمام نشست‌ها بسته شدند" else "خروج از همه دستگاه‌ها ناموفق بود")
                // Return to the welcome screen
                parentLayout?.setRootFragment(WelcomeAuthScreen())
            }
        }
        sessionsListLayout.addView(logoutAllCell)

        container.addView(sessionsListLayout)
        return container
    }
}
