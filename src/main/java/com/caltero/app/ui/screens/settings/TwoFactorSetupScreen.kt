/*
 * Builds a right-to-left screen for two-factor sign-in: a toggle, a code input and a save button.
 * The toggle only changes a local flag seeded from ApiClient.twoFactorEnabled, and nothing is sent
 * until the button is pressed. On save, the code checks that a first-time enable carries a code,
 * then builds a string payload and sends it with updateMeProfile. The screen closes on success and
 * shows a toast otherwise.
 */
package com.caltero.app.ui.screens.settings

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.PillActionButton

/**
 * تایید دومرحله‌ای (2FA) رمزهای دلخواه و حفاظت بیشتر حساب
 */
class TwoFactorSetupScreen : BaseFragment() {
    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        root.addView(AtomicHeaderBar(context, "تایید دومرحله‌ای (2FA)", "محافظت بیشتر از حساب نژوا", onBackClick = { finishFragment() }))

        val setLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(16f), AndroidUtilities.dp(16f), AndroidUtilities.dp(24f))
        }

        // Local draft of the switch; ApiClient.twoFactorEnabled is read again at save time as the
        // server-side state.
        var is2FAEnabled = ApiClient.twoFactorEnabled
        val status2FACell = SettingTextCell(context).apply {
            bind("فعال‌سازی رمز دومرحله‌ای", isToggle = true, isChecked = is2FAEnabled)
            setOnClickListener {
                // Only the UI state changes here; no request is made until save.
                is2FAEnabled = !is2FAEnabled
                bind("فعال‌سازی رمز دومرحله‌ای", isToggle = true, isChecked = is2FAEnabled)
            }
        }
        setLayout.addView(status2FACell)

        val passCodeInput = AtomicInputBox(context, "رمز دومرحله‌ای دلخواه (حروف انگلیسی و اعداد)").apply {
            // Width -1 fills the parent and height -2 wraps the content.
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                topMargin = AndroidUtilities.dp(12f)
                bottomMargin = AndroidUtilities.dp(16f)
            }
        }
        setLayout.addView(passCodeInput)

        val saveBtn = PillActionButton(context, "ذخیره تنظیمات 2FA", PillActionButton.Style.GRADIENT) {
            // The map holds strings, so the flag goes out as "true" or "false".
            val payload = mutableMapOf("two_factor_enabled" to is2FAEnabled.toString())
            val enteredCode = passCodeInput.editText.text.toString().trim()
            // فعال‌سازی تازه بدون رمز پذیرفته نمی‌شود
            if (is2FAEnabled && enteredCode.isBlank() && !ApiClient.twoFactorEnabled) {
                showToast(context, "لطفاً یک رمز دومرحله‌ای وارد کنید")
                return@PillActionButton
            }
            // The trimmed code is added only when present, so turning 2FA off without typing
            // anything sends only the flag.
            if (enteredCode.isNotBlank()) payload["two_factor_code"] = enteredCode

            // The callback receives a Result. On success, a toast is shown and the screen closes.
            // On failure, the screen stays open with the input intact and shows the error message,
            // or a fallback text when there is none.
            ApiClient.updateMeProfile(payload) { result ->
                result.fold(
                    onSuccess = {
                        showToast(context, "تنظیمات ورود دومرحله‌ای ذخیره شد")
                        finishFragment()
                    },
                    onFailure = { showToast(context, it.message ?: "خطا در ذخیره 2FA") }
                )
            }
        }
        // Full-width button with a fixed height of 52dp.
        setLayout.addView(saveBtn, LinearLayout.LayoutParams(-1, AndroidUtilities.dp(52f)))

        root.addView(setLayout)
        return root
    }
}
