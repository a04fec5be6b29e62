/*
 * Runs the first signup step, which collects a business name and a username and checks both
 * locally. When both pass, it pushes SignupLocationScreen with the register token and the cleaned
 * values. Nothing is sent to the server here, and the values reach the next step only through that
 * screen's constructor.
 */
package com.caltero.app.ui.screens.auth

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.PillActionButton

/**
 * registerToken is never read here and is only handed to the next screen.
 */
class SignupNameScreen(private val registerToken: String) : BaseFragment() {

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        root.addView(AtomicHeaderBar(context, "تکمیل پروفایل", "مرحله ۱ از ۲ — مشخصات کاربری", onBack = { finishFragment() }))

        val contentLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(AndroidUtilities.dp(24f), AndroidUtilities.dp(20f), AndroidUtilities.dp(24f), AndroidUtilities.dp(24f))
        }

        val businessInput = AtomicInputBox(context, "نام یا عنوان مزون / کارگاه (مثال: کارگاه ماهور)")
        val usernameInput = AtomicInputBox(context, "نام کاربری انگلیسی (حداقل ۳ کاراکتر، مثال: mahoor_art)")

        contentLayout.addView(businessInput, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = AndroidUtilities.dp(14f) })
        contentLayout.addView(usernameInput, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = AndroidUtilities.dp(10f) })

        val usernameHint = TextView(context).apply {
            text = "نام کاربری باید فقط شامل حروف انگلیسی، اعداد، نقطه یا زیرخط باشد و با عدد شروع نشود."
            typeface = AndroidUtilities.fontRegular
            textSize = 12f
            setTextColor(Theme.colorTextMuted)
            setPadding(0, 0, 0, AndroidUtilities.dp(20f))
        }
        contentLayout.addView(usernameHint)

        val nextBtn = PillActionButton(
            context = context,
            label = "مرحله بعد — انتخاب شهر و استان",
            style = PillActionButton.Style.GRADIENT,
            onClick = {
                val bName = businessInput.editText.text.toString().trim()
                val uName = usernameInput.editText.text.toString().trim().removePrefix("@")
                if (bName.length < 2) {
                    showToast(context, "لطفاً نام خود یا مزون را وارد کنید")
                // Username: at least 3 chars, not starting with a digit, only letters, digits and "._-"
                } else if (uName.length < 3 || uName[0].isDigit() || !uName.all { it in 'a'..'z' || it in 'A'..'Z' || it in '0'..'9' || it in "._-" }) {
                    showToast(context, "نام کاربری نامعتبر است")
                } else {
                    // The username without its "@" and the trimmed business name are passed on, so
                    // the next screen receives them already checked.
                    val intent = SignupLocationScreen(registerToken, uName, bName)
                    presentFragment(intent)
                }
            }
        )
        contentLayout.addView(nextBtn, LinearLayout.LayoutParams(-1, AndroidUtilities.dp(54f)))

        root.addView(contentLayout)
        return root
    }
}
