package com.caltero.app.ui.screens.auth

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.MainTabsFragment
import com.caltero.app.ui.components.PillActionButton

/**
 * The stack's root while signed out (at start and after logout): sign in with a phone number, or
 * browse the tabs as a guest (their actions ask for sign-in).
 */
class WelcomeAuthScreen : BaseFragment() {
    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
            setPadding(AndroidUtilities.dp(24f), AndroidUtilities.statusBarHeight + AndroidUtilities.dp(24f), AndroidUtilities.dp(24f), AndroidUtilities.navigationBarHeight + AndroidUtilities.dp(24f))
        }
        root.addView(TextView(context).apply {
            text = "نژوا"
            typeface = AndroidUtilities.fontBlack
            textSize = 34f
            setTextColor(Theme.colorAccent)
            gravity = Gravity.CENTER
        })
        root.addView(TextView(context).apply {
            text = "سفارش دوخت، نمونه کار خیاطان و فروشگاه هنرهای سوزنی، با ضمانت پرداخت امانی"
            typeface = AndroidUtilities.fontRegular
            textSize = 14f
            setTextColor(Theme.colorTextSecondary)
            gravity = Gravity.CENTER
            setPadding(0, AndroidUtilities.dp(12f), 0, AndroidUtilities.dp(36f))
        })
        root.addView(PillActionButton(context, "ورود با شماره موبایل", PillActionButton.Style.GRADIENT) {
            presentFragment(PhoneLoginScreen())
        }, LinearLayout.LayoutParams(-1, AndroidUtilities.dp(54f)).apply { bottomMargin = AndroidUtilities.dp(10f) })
        root.addView(PillActionButton(context, "مشاهده بدون ورود", PillActionButton.Style.SURFACE) {
            parentLayout?.setRootFragment(MainTabsFragment())
        }, LinearLayout.LayoutParams(-1, AndroidUtilities.dp(50f)))
        return root
    }
}
