/*
 * Builds a right-to-left wallet top-up form with an amount field, preset buttons that fill it, and
 * a gateway button that checks the amount, requests a top-up in rials through ApiClient and opens
 * the returned payment URL in an external browser. The buttons share only the amount field's text,
 * which the gateway button reads when tapped, so tapping a preset and then the gateway button
 * submits that preset.
 */
package com.caltero.app.ui.screens.wallet

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.caltero.app.core.ApiClient
import com.caltero.app.core.ApiClient.optStr
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.PillActionButton

class WalletDepositScreen : BaseFragment() {

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            // The layout runs right-to-left so the header and form match the Persian labels.
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        root.addView(
            AtomicHeaderBar(
                context = context,
                title = "شارژ کیف‌پول نژوا",
                subtitle = "پرداخت آنلاین از طریق درگاه زرین‌پال",
                onBack = { finishFragment() }
            )
        )

        val form = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(
                AndroidUtilities.dp(16f),
                AndroidUtilities.dp(14f),
                AndroidUtilities.dp(16f),
                AndroidUtilities.dp(24f)
            )
        }

        val amountInput = AtomicInputBox(
            context = context,
            label = "مبلغ شارژ به تومان (حداقل ۱۰,۰۰۰ تومان)",
            hint = "500000",
            isNumeric = true
        )
        form.addView(amountInput, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            bottomMargin = AndroidUtilities.dp(12f)
        })

        // Preset amount quick-pill buttons
        val presets = listOf(200_000L to "۲۰۰ هزار تومان", 500_000L to "۵۰۰ هزار تومان", 1_000_000L to "۱ میلیون تومان", 3_000_000L to "۳ میلیون تومان")
        // Each preset writes its raw digits into the field, such as 500000 for the 500,000 toman
        // pill, and sends nothing, so the user still has to tap the gateway button.
        presets.forEach { (tomanVal, label) ->
            form.addView(PillActionButton(
                context = context,
                text = label,
                style = PillActionButton.Style.SURFACE,
                onClick = {
                    amountInput.editText.setText(tomanVal.toString())
                }
            ), LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                AndroidUtilities.dp(44f)
            ).apply { bottomMargin = AndroidUtilities.dp(8f) })
        }

        form.addView(PillActionButton(
            context = context,
            text = "اتصال به درگاه پرداخت زرین‌پال",
            style = PillActionButton.Style.GRADIENT,
            onClick = {
                val amtToman = AndroidUtilities.normalizePhone(amountInput.editText.text.toString()).toLongOrNull() ?: 0L
                if (amtToman < 10_000L) {
                    showToast(context, "حداقل مبلغ شارژ ۱۰,۰۰۰ تومان است")
                    return@PillActionButton
                }
                val amtRial = AndroidUtilities.tomanToRial(amtToman)
                ApiClient.requestWalletTopup(amtRial) { res ->
                    res.fold(
                        onSuccess = { json ->
                            val paymentUrl = json.optStr("payment_url")
                            if (paymentUrl.isNotBlank()) {
                                LaunchActivity.openExternalBrowser(paymentUrl)
                            } else {
                                showToast(context, "لینک درگاه دریافت نشد")
                            }
                        },
                        onFailure = { t ->
                            showToast(context, t.message ?: "خطا در اتصال به درگاه پرداخت")
                        }
                    )
                }
            }
        ), LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            AndroidUtilities.dp(54f)
        ).apply { topMargin = AndroidUtilities.dp(12f) })

        root.addView(form)
        return root
    }
}
