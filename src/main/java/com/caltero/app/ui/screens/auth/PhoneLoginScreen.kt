/*
 * Builds a phone-number login screen in which a custom keypad fills a digit buffer, a card view
 * redraws that buffer in grouped form, and a button validates it and requests a one-time code. The
 * fragment fields `digits` and `isSending` are shared by the local card class, the keypad
 * callbacks and the button's click lambda. Each keypad change invalidates the card so it redraws
 * from `digits`. A successful `ApiClient.sendOtp` call opens `OtpVerifyScreen` with the normalized
 * number.
 */
package com.caltero.app.ui.screens.auth

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.ApiClient.optStr
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.CustomKeypadView
import com.caltero.app.ui.components.PillActionButton

class PhoneLoginScreen : BaseFragment() {
    /**
     * Raw keypad input, kept at no more than 11 characters by the onDigit guard. The card draws it
     * and the send button validates it.
     */
    private var digits = ""
    /**
     * Blocks duplicate requests. It is set before `sendOtp` is called and cleared in the callback
     * whether the request succeeds or fails.
     */
    private var isSending = false

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = android.view.View.LAYOUT_DIRECTION_RTL
        }

        root.addView(
            AtomicHeaderBar(context, "ورود با شماره موبایل", "کد تایید ۶ رقمی به شماره شما پیامک می\u200cشود", onBack = { finishFragment() })
        )

        // Declared locally so that `onDraw` can read the fragment's `digits` directly, with no
        // state of its own.
        class DisplayCardView(context: Context) : View(context) {
            private val cardRect = RectF()
            private val labelPaint = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply {
                color = Theme.colorTextSecondary
                typeface = AndroidUtilities.fontRegular
                textSize = AndroidUtilities.dpf(12.5f)
                textAlign = Paint.Align.CENTER
            }
            private val phonePaint = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply {
                color = Theme.colorTextPrimary
                typeface = AndroidUtilities.fontLatinMedium
                textSize = AndroidUtilities.dpf(26f)
                textAlign = Paint.Align.CENTER
            }

            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                // The height is fixed at 130dp whatever the parent offers, matching the layout
                // params used when the view is added.
                setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(130f))
            }

            override fun onDraw(canvas: Canvas) {
                val margin = AndroidUtilities.dpf(24f)
                // Insets the card 24dp on each side, 12dp from the top and 8dp from the bottom, so
                // a 130dp view holds a card 110dp tall.
                cardRect.set(margin, AndroidUtilities.dpf(12f), width.toFloat() - margin, height.toFloat() - AndroidUtilities.dpf(8f))
                canvas.drawRoundRect(cardRect, AndroidUtilities.dpf(20f), AndroidUtilities.dpf(20f), Theme.surfacePaint)
                // The border is drawn after the fill so the stroke stays visible on top of it.
                canvas.drawRoundRect(cardRect, AndroidUtilities.dpf(20f), AndroidUtilities.dpf(20f), Theme.borderPaint)

                canvas.drawText("شماره موبایل ایران (مثال: 09123456789)", width * 0.5f, cardRect.top + AndroidUtilities.dpf(34f), labelPaint)

                // An empty buffer shows a fixed placeholder in the muted color instead of grouped
                // digits.
                val formatted = if (digits.isBlank()) "09-- --- ----" else formatGrouped(digits)
                phonePaint.color = if (digits.isBlank()) Theme.colorTextMuted else Theme.colorTextPrimary
                canvas.drawText(formatted, width * 0.5f, cardRect.top + AndroidUtilities.dpf(78f), phonePaint)
            }

            // Inserts spaces before the 5th and 8th digit (4-3-4 grouping).
            private fun formatGrouped(raw: String): String {
                val sb = StringBuilder()
                // For example, "09123456789" becomes "0912 345 6789", and a partial "09123"
                // becomes "0912 3".
                raw.forEachIndexed { index, c ->
                    if (index == 4 || index == 7) sb.append(' ')
                    sb.append(c)
                }
                return sb.toString()
            }
        }
        val displayCard = DisplayCardView(context)
        root.addView(displayCard, LinearLayout.LayoutParams(-1, AndroidUtilities.dp(130f)))

        val actionContainer = FrameLayout(context).apply {
            setPadding(AndroidUtilities.dp(24f), AndroidUtilities.dp(8f), AndroidUtilities.dp(24f), AndroidUtilities.dp(8f))
        }
        // `lateinit` lets the click lambda refer to the button while the button is still being
        // constructed.
        lateinit var sendBtn: PillActionButton
        sendBtn = PillActionButton(
            context,
            label = "دریافت کد تایید",
            style = PillActionButton.Style.GRADIENT,
            onClick = {
                if (isSending) return@PillActionButton
                val normalized = AndroidUtilities.normalizePhone(digits)
                if (normalized.length == 11 && normalized.startsWith("09")) {
                    isSending = true
                    sendBtn.label = "در حال ارسال کد..."
                    sendBtn.invalidate()
                    // The callback first restores the idle label and `isSending`, then handles the
                    // result.
                    ApiClient.sendOtp(normalized) { result ->
                        isSending = false
                        sendBtn.label = "دریافت کد تایید"
                        sendBtn.invalidate()
                        result.fold(
                            onSuccess = { json ->
                                showToast(context, json.optStr("message", "کد تایید پیامک شد"))
                                presentFragment(OtpVerifyScreen(normalized))
                            },
                            onFailure = { err ->
                                showToast(context, err.message ?: "خطا در ارسال کد")
                            }
                        )
                    }
                } else {
                    // Any number that is not 11 digits starting with "09" only produces a toast,
                    // and no request is sent.
                    showToast(context, "شماره موبایل باید ۱۱ رقم و با ۰۹ شروع شود")
                }
            }
        )
        actionContainer.addView(sendBtn, FrameLayout.LayoutParams(-1, AndroidUtilities.dp(54f)))
        root.addView(actionContainer)

        val spacer = View(context)
        // This zero-height spacer with weight 1 takes up the leftover space and pushes the keypad
        // to the bottom.
        root.addView(spacer, LinearLayout.LayoutParams(0, 0, 1f))

        val keypad = CustomKeypadView(
            context = context,
            onDigit = { if (digits.length < 11) {
                digits += it
                displayCard.invalidate()
            } },
            onBackspace = { if (digits.isNotEmpty()) {
                digits = digits.dropLast(1)
                displayCard.invalidate()
            } }
        )
        val keypadParams = LinearLayout.LayoutParams(-1, -2).apply {
            // The bottom margin clears the navigation bar and adds 12dp on top of it.
            bottomMargin = AndroidUtilities.navigationBarHeight + AndroidUtilities.dp(12f)
        }
        root.addView(keypad, keypadParams)

        return root
    }

}
