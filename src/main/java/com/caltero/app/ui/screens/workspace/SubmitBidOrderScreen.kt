/*
 * Lets a tailor offer to take an order by entering a wage in toman, a delivery time in days and a
 * note, then submits these through ApiClient.volunteerForOrder. The wage is converted to rial
 * before sending. Success closes the screen; failure keeps it open and shows the error message or
 * a fallback text.
 */
package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.OrderDto
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.PillActionButton

class SubmitBidOrderScreen(val order: OrderDto) : BaseFragment() {

    override fun createView(context: Context): View {
        val frame = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg.toInt())
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        val header = AtomicHeaderBar(
            context = context,
            title = "اعلام آمادگی دوخت",
            subtitle = order.title,
            onBack = { finishFragment() }
        )
        frame.addView(header)

        val body = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(16f), AndroidUtilities.dp(16f), AndroidUtilities.dp(24f))
        }

        // The suggested wage is the order's final price converted from rial to toman and floored
        // at 100000. It is shown only as a hint, so an empty field still parses as 0.
        val defaultOffer = AndroidUtilities.rialToToman(order.finalPrice).coerceAtLeast(100000L)

        val priceInput = AtomicInputBox(context, label = "دستمزد پیشنهادی شما (تومان)", hint = defaultOffer.toString(), isNumeric = true)
        val daysInput = AtomicInputBox(context, label = "تعداد روز تحویل", hint = "14", isNumeric = true)
        val noteInput = AtomicInputBox(context, label = "توضیحات تجربه، نخ پیشنهادی و پیام به مشتری...", isMultiline = true)

        body.addView(priceInput, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = AndroidUtilities.dp(12f) })
        body.addView(daysInput, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = AndroidUtilities.dp(12f) })
        body.addView(noteInput, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = AndroidUtilities.dp(18f) })

        val submit = PillActionButton(context, "ارسال پیشنهاد برای مشتری", PillActionButton.Style.GRADIENT) {
            // The text passes through normalizePhone before parsing, and blank or non-numeric
            // input becomes 0, which the check below rejects.
            val toman = AndroidUtilities.normalizePhone(priceInput.editText.text.toString()).toLongOrNull() ?: 0L
            // An empty or unparsable day count falls back to 14, the same value the field shows as
            // its hint.
            val days = AndroidUtilities.normalizePhone(daysInput.editText.text.toString()).toIntOrNull() ?: 14
            // Wages under 10000 toman stop submission: 9500 only shows the toast, while 10000 is
            // sent as tomanToRial(10000).
            if (toman < 10000) {
                showToast(context, "مبلغ دستمزد معتبر به تومان وارد کنید")
                return@PillActionButton
            }
            ApiClient.volunteerForOrder(order.id, AndroidUtilities.tomanToRial(toman), days, noteInput.editText.text.toString()) { res ->
                if (res.isSuccess) {
                    showToast(context, "پیشنهاد شما با موفقیت برای مشتری ارسال شد")
                    finishFragment()
                } else {
                    showToast(context, res.exceptionOrNull()?.message ?: "خطا در ارسال پیشنهاد")
                }
            }
        }
        body.addView(submit, LinearLayout.LayoutParams(-1, AndroidUtilities.dp(54f)))

        frame.addView(body)
        return frame
    }
}
