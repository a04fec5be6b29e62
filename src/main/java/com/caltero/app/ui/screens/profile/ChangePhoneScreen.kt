/*
 * Collects a new mobile number, prefilled with ApiClient.currentPhone, and asks the server to send
 * a verification code to it. The button handler normalises the input and rejects anything that is
 * not 11 characters starting with 09. It then calls ApiClient.sendChangePhoneOtp. On success it
 * opens OtpVerifyScreen in change-phone mode with the same normalised number; on failure it shows
 * a toast with the error message or a fallback.
 */
package com.caltero.app.ui.screens.profile

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.PillActionButton
import com.caltero.app.ui.screens.auth.OtpVerifyScreen

class ChangePhoneScreen : BaseFragment() {

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }
        root.addView(AtomicHeaderBar(context, "تغییر شماره موبایل", onBackClick = { finishFragment() }))

        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(20f), AndroidUtilities.dp(16f), AndroidUtilities.dp(20f))
        }

        val phoneInput = AtomicInputBox(
            context, "شماره موبایل جدید (مثال: 09123456789)", ApiClient.currentPhone, isNumeric = true
        )
        content.addView(phoneInput, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            bottomMargin = AndroidUtilities.dp(20f)
        })

        content.addView(PillActionButton(context, "ارسال کد تایید به شماره جدید", PillActionButton.Style.GRADIENT) {
            // The check runs on the normalised string, not the raw text: 09123456789 passes (11
            // characters, starting with 09), while 0912345678 fails at length 10.
            val ph = AndroidUtilities.normalizePhone(phoneInput.editText.text.toString())
            if (ph.length != 11 || !ph.startsWith("09")) {
                showToast(context, "شماره موبایل معتبر وارد کنید")
                return@PillActionButton
            }
            ApiClient.sendChangePhoneOtp(ph) { res ->
                res.fold(
                    onSuccess = {
                        showToast(context, "کد تایید به شماره جدید ارسال شد")
                        presentFragment(OtpVerifyScreen(phone = ph, isChangePhone = true))
                    },
                    onFailure = { showToast(context, it.message ?: "خطا در ارسال کد") }
                )
            }
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(52f)))

        // The content is added with the parent's default layout params directly under the header,
        // with no scroll view around it.
        root.addView(content)
        return root
    }
}
