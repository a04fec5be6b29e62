/*
 * Builds a right-to-left settings screen for a tailor workshop: a header with back navigation,
 * then a vertical list of four setting cells. The order-acceptance toggle keeps its state in a
 * captured local flag and in the screen's prefs snapshot. Each change is written to local storage
 * first and then sent to the server. The other three cells each open a further screen with
 * presentFragment.
 */
package com.caltero.app.ui.screens.settings

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.caltero.app.core.ApiClient
import com.caltero.app.core.AppPreferencesDto
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar

/**
 * تنظیمات کارگاه خیاطی: پذیرش سفارش + ورود به تخصص‌ها، زمان تحویل و احراز هویت
 */
class TailorWorkshopSettingsScreen : BaseFragment() {
    /**
     * Snapshot read from the storage cache when the fragment is created; the toggle replaces it
     * with updated copies, so each later save still carries the earlier changes.
     */
    private var prefs: AppPreferencesDto = CalteroStorage.preferencesCache

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        root.addView(AtomicHeaderBar(context, "تنظیمات کارگاه خیاطی", onBackClick = { finishFragment() }))

        val setLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }

        // وضعیت دریافت سفارش جدید؛ ذخیره محلی و همگام‌سازی با سرور
        var isAcceptOrdersActive = prefs.tailorAcceptingOrders
        // The click handler flips the flag that was seeded from prefs and rebinds the cell so the
        // switch shows the new state; for example, true becomes false, and both storage and the
        // server then receive false.
        val orderCell = SettingTextCell(context).apply {
            bind("پذیرش سفارش‌های جدید", isToggle = true, isChecked = isAcceptOrdersActive)
            setOnClickListener {
                isAcceptOrdersActive = !isAcceptOrdersActive
                // copy keeps every other preference field, so only tailorAcceptingOrders changes
                // before the whole object is saved.
                prefs = prefs.copy(tailorAcceptingOrders = isAcceptOrdersActive)
                CalteroStorage.saveAppPreferences(prefs)
                bind("پذیرش سفارش‌های جدید", isToggle = true, isChecked = isAcceptOrdersActive)
                // Only the changed key is sent, as a boolean; no result is handled here, and the
                // local save above has already happened.
                ApiClient.updateAppPreferences(mapOf("tailor_accepting_orders" to isAcceptOrdersActive))
            }
        }
        setLayout.addView(orderCell)

        // ورود به مدیریت تخصص‌های کارگاه
        val specialtiesCell = SettingTextCell(context).apply {
            bind("ویرایش تخصص‌های کارگاه")
            setOnClickListener { presentFragment(com.caltero.app.ui.screens.workspace.TailorSpecialtiesScreen()) }
        }
        setLayout.addView(specialtiesCell)

        // ورود به زمان تحویل و درصد بیعانه
        val leadCell = SettingTextCell(context).apply {
            // The summary is built once, when the view is created, from prefs; for example, 7 days
            // and 30 percent give the day count, a bullet and then the percent.
            bind("مدت زمان دوخت و درصد بیعانه", value = "${prefs.tailorAvgLeadDays} روز • ${prefs.tailorDepositPercent}٪")
            setOnClickListener { presentFragment(com.caltero.app.ui.screens.workspace.TailorLeadTimeScreen()) }
        }
        setLayout.addView(leadCell)

        // استعلام احراز هویت
        val statusCell = SettingTextCell(context).apply {
            bind("درخواست یا بررسی وضعیت احراز هویت", showDivider = false)
            setOnClickListener { presentFragment(com.caltero.app.ui.screens.profile.TailorVerificationRequestScreen()) }
        }
        setLayout.addView(statusCell)

        root.addView(setLayout)
        return root
    }
}
