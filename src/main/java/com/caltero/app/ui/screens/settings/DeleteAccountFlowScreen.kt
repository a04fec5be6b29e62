/*
 * Builds a two-step account deletion screen: a right-to-left column with a header bar, an
 * explanation, a hidden code input and one danger-styled button. The button's listener branches on
 * otpSent. The first tap asks the server to send an SMS code; on success it sets otpSent, reveals
 * the input and relabels the button. Later taps send the entered code for confirmation and close
 * the screen when that succeeds. Any failure only shows a toast with the error message or a
 * fallback text, leaving the state as it was so the same step can be tried again.
 */
package com.caltero.app.ui.screens.settings

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.PillActionButton

class DeleteAccountFlowScreen : BaseFragment() {
    /**
     * Chooses which step a tap performs; it is set only after the send request succeeds and is
     * never reset, so from then on every tap goes to confirmation.
     */
    private var otpSent = false

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        root.addView(
            AtomicHeaderBar(
                context = context,
                title = "حذف حساب کاربری",
                onBackClick = { finishFragment() }
            )
        )

        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(16f), AndroidUtilities.dp(16f), AndroidUtilities.dp(24f))
        }

        val description = TextView(context).apply {
            text = "برای امنیت حساب شما، ابتدا کد تایید پیامکی ارسال می‌شود و پس از تایید، درخواست حذف برای پشتیبانی ثبت می‌گردد."
            typeface = AndroidUtilities.fontRegular
            textSize = 13.5f
            setTextColor(Theme.colorTextSecondary)
            setPadding(0, 0, 0, AndroidUtilities.dp(14f))
        }
        container.addView(description)

        val codeInput = AtomicInputBox(
            context = context,
            hint = "کد تایید پیامکی ۶ رقمی"
        ).apply {
            // Hidden until a code has been sent, so nothing can be typed before the first step
            // succeeds.
            visibility = View.GONE
        }

        val actionButton = PillActionButton(
            context = context,
            label = "ارسال کد تایید حذف حساب",
            style = PillActionButton.Style.DANGER
        ) { }

        actionButton.setOnClickListener {
            if (!otpSent) {
                ApiClient.requestDeleteAccountOtp { result ->
                    result
                        .onSuccess {
                            otpSent = true
                            codeInput.visibility = View.VISIBLE
                            actionButton.label = "تایید کد و ثبت درخواست حذف حساب"
                            // Requests a redraw so the button repaints with its new label.
                            actionButton.invalidate()
                            showToast(context, "کد تایید به موبایل شما ارسال شد")
                        }
                        .onFailure { error ->
                            showToast(context, error.message ?: "خطا در ارسال کد")
                        }
                }
            } else {
                // Trimming drops stray spaces around the pasted or typed code; an empty field is
                // still sent as an empty string.
                val code = codeInput.editText.text.toString().trim()
                ApiClient.confirmDeleteAccountOtp(code) { result ->
                    result
                        .onSuccess { json ->
                            val message = json.optString("message", "درخواست حذف حساب ثبت شد")
                            showToast(context, message)
                            // The screen closes only on a successful confirmation; a wrong code
                            // keeps it open for another attempt.
                            finishFragment()
                        }
                        .onFailure { error ->
                            showToast(context, error.message ?: "کد تایید نادرست است")
                        }
                }
            }
        }

        container.addView(codeInput, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            bottomMargin = AndroidUtilities.dp(14f)
        })
        container.addView(
            actionButton,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AndroidUtilities.dp(54f)
            )
        )

        root.addView(container)
        return root
    }
}
