/*
 * Builds the second signup step, with province and city fields, quick-pick buttons that fill both
 * fields, and a finish button that submits the registration. The token, username and business name
 * received from the first step are passed on to ApiClient.registerWithOtp together with the
 * trimmed location. On success it triggers a sync and asks parentLayout to make MainTabsFragment
 * the root fragment. On failure it shows the error message. A local flag ignores further taps
 * while a request is pending.
 */
package com.caltero.app.ui.screens.auth

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.caltero.app.core.ApiClient
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.Theme
import com.caltero.app.storage.SyncQueue
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.MainTabsFragment
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.PillActionButton

/**
 * SignupNameScreen builds this screen after its own checks, so username arrives trimmed, with one
 * leading "@" removed and only ASCII letters, digits and "._-". businessName arrives trimmed and
 * at least 2 characters long.
 */
class SignupLocationScreen(
    private val registerToken: String,
    private val username: String,
    private val businessName: String
) : BaseFragment() {

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            // Lays the children out right to left to match the right-to-left labels.
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        root.addView(AtomicHeaderBar(context, "شهر و استان", "مرحله ۲ از ۲ — موقعیت جغرافیایی", onBack = { finishFragment() }))

        val scrollView = ScrollView(context)
        val contentLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(AndroidUtilities.dp(24f), AndroidUtilities.dp(16f), AndroidUtilities.dp(24f), AndroidUtilities.dp(36f))
        }

        val provinceInput = AtomicInputBox(context, "استان", "سیستان و بلوچستان")
        val cityInput = AtomicInputBox(context, "شهر", "زاهدان")

        contentLayout.addView(provinceInput, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = AndroidUtilities.dp(12f) })
        contentLayout.addView(cityInput, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = AndroidUtilities.dp(16f) })

        val citiesHint = TextView(context).apply {
            text = "انتخاب سریع شهرهای پرمخاطب:"
            typeface = AndroidUtilities.fontMedium
            textSize = 13f
            setTextColor(Theme.colorTextSecondary)
            setPadding(0, 0, 0, AndroidUtilities.dp(8f))
        }
        contentLayout.addView(citiesHint)

        // Each pair is city to province. A button's label is "city (province)", and a tap
        // overwrites both fields, which stay editable before submit.
        val cities = listOf("زاهدان" to "سیستان و بلوچستان", "چابهار" to "سیستان و بلوچستان", "ایرانشهر" to "سیستان و بلوچستان", "سراوان" to "سیستان و بلوچستان", "تهران" to "تهران", "مشهد" to "خراسان رضوی", "شیراز" to "فارس", "اصفهان" to "اصفهان")
        for ((city, prov) in cities) {
            val cityQuickBtn = PillActionButton(
                context = context,
                label = "$city ($prov)",
                style = PillActionButton.Style.SURFACE,
                onClick = {
                    cityInput.editText.setText(city)
                    provinceInput.editText.setText(prov)
                }
            )
            contentLayout.addView(cityQuickBtn, LinearLayout.LayoutParams(-1, AndroidUtilities.dp(44f)).apply { bottomMargin = AndroidUtilities.dp(8f) })
        }

        // Both locals are captured by the click lambda. lateinit is needed because the lambda
        // refers to finishBtn before the constructor call that creates it has returned.
        var isRegistering = false
        lateinit var finishBtn: PillActionButton
        finishBtn = PillActionButton(
            context = context,
            label = "ثبت نهایی و ورود به نژوا",
            style = PillActionButton.Style.GRADIENT,
            onClick = {
                if (!isRegistering) {
                    // Trimming first means whitespace-only input fails the blank check and is
                    // never sent.
                    val prov = provinceInput.editText.text.toString().trim()
                    val city = cityInput.editText.text.toString().trim()
                    if (prov.isBlank() || city.isBlank()) {
                        showToast(context, "استان و شهر الزامی است")
                    } else {
                        // The flag is set before the request starts, so repeated taps fail the
                        // outer check until the callback clears it.
                        isRegistering = true
                        // invalidate() redraws the button so the new label appears at once.
                        finishBtn.apply { label = "در حال ساخت حساب..."; invalidate() }
                        // The callback clears the flag and restores the label before checking the
                        // outcome, so after a failure the user can fix the input and tap again.
                        ApiClient.registerWithOtp(registerToken, username, businessName, prov, city) { result ->
                            isRegistering = false
                            finishBtn.apply { label = "ثبت نهایی و ورود به نژوا"; invalidate() }
                            result.fold(
                                onSuccess = {
                                    SyncQueue.syncNow()
                                    showToast(context, "حساب کاربری شما ساخته شد!")
                                    parentLayout?.setRootFragment(MainTabsFragment())
                                },
                                onFailure = { error ->
                                    showToast(context, error.message ?: "خطا در ساخت حساب کاربری")
                                }
                            )
                        }
                    }
                }
            }
        )
        contentLayout.addView(finishBtn, LinearLayout.LayoutParams(-1, AndroidUtilities.dp(56f)).apply { topMargin = AndroidUtilities.dp(14f) })

        scrollView.addView(contentLayout)
        // A height of 0 with weight 1 makes the scroll view take all the space below the header.
        root.addView(scrollView, LinearLayout.LayoutParams(-1, 0, 1f))
        return root
    }
}
