/*
 * Collects a verification code for a phone number on a custom keypad, shows it through BoxesView,
 * and verifies it with ApiClient. A main-thread handler runs a 60-second resend countdown that
 * reposts itself each second. Keypad input edits `code` and auto-submits at six characters.
 * submitOtp sends the code to the change-phone or login endpoint depending on isChangePhone. A
 * login success routes to two-factor, signup or the main tabs from the response flags, and any
 * failure clears the code and redraws the boxes.
 */
package com.caltero.app.ui.screens.auth

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.storage.SyncQueue
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.MainTabsFragment
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.CustomKeypadView
import com.caltero.app.ui.components.PillActionButton
import org.json.JSONObject

class OtpVerifyScreen(private val phone: String, private val isChangePhone: Boolean = false) : BaseFragment() {
    
    /**
     * Internal so BoxesView can read it on each draw; the keypad keeps it at six characters or
     * fewer.
     */
    internal var code = ""
    /**
     * True from the start of a verify request until its callback runs; while set, keypad edits and
     * repeat submits are ignored.
     */
    private var isVerifying = false
    
    /**
     * Resend is allowed only once this reaches 0.
     */
    private var secondsLeft = 60
    private val handler = Handler(Looper.getMainLooper())
    private var resendTextView: TextView? = null
    private var boxesViewRef: View? = null
    
    /**
     * Starting from 60, it takes 60 runs to count down to 0, and each run reposts itself. The 61st
     * run switches to the resend-available label and does not repost, which ends the countdown.
     */
    private val ticker = object : Runnable {
        override fun run() {
            if (secondsLeft > 0) {
                secondsLeft--
                resendTextView?.text = "ارسال مجدد کد (${AndroidUtilities.toPersianDigits(secondsLeft.toString())} ثانیه)"
                resendTextView?.setTextColor(Theme.colorTextMuted)
                handler.postDelayed(this, 1000L)
            } else {
                resendTextView?.text = "ارسال مجدد کد تایید"
                resendTextView?.setTextColor(Theme.colorAccentLight)
            }
        }
    }

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }
        
        root.addView(AtomicHeaderBar(context, if (isChangePhone) "تایید شماره جدید" else "تایید کد پیامکی", "کد ۶ رقمی ارسال‌شده به ${AndroidUtilities.toPersianDigits(phone)}", onBack = { finishFragment() }))
        
        val boxesView = BoxesView(context, this@OtpVerifyScreen)
        boxesViewRef = boxesView
        root.addView(boxesView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(106f)))
        
        val resendText = TextView(context).apply {
            text = "ارسال مجدد کد (۶۰ ثانیه)"
            typeface = AndroidUtilities.fontMedium
            textSize = 13f
            setTextColor(Theme.colorTextMuted)
            gravity = Gravity.CENTER
            setPadding(0, AndroidUtilities.dp(6f), 0, AndroidUtilities.dp(12f))
            setOnClickListener {
                // Taps during the countdown do nothing; otherwise the countdown restarts at 60
                // before the resend request goes out.
                if (secondsLeft > 0) return@setOnClickListener
                secondsLeft = 60
                handler.postDelayed(ticker, 1000L)
                val callback: (Result<JSONObject>) -> Unit = {
                    it.onSuccess { showToast(context, "کد مجدداً ارسال شد") }
                     .onFailure { err -> showToast(context, err.message ?: "خطا در ارسال مجدد") }
                }
                // The resend endpoint follows the flow; success and failure are both reported by
                // toast.
                if (isChangePhone) ApiClient.sendChangePhoneOtp(phone, callback) else ApiClient.sendOtp(phone, callback)
            }
        }
        resendTextView = resendText
        root.addView(resendText)
        // Starts the first countdown; the label already shows the 60-second text, so the first
        // tick displays 59.
        handler.postDelayed(ticker, 1000L)
        
        val verifyBtn = PillActionButton(context, "تایید کد", PillActionButton.Style.GRADIENT, onClick = { submitOtp(context) })
        val btnContainer = FrameLayout(context).apply { setPadding(AndroidUtilities.dp(24f), 0, AndroidUtilities.dp(24f), AndroidUtilities.dp(8f)) }
        btnContainer.addView(verifyBtn, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(52f)))
        
        root.addView(btnContainer)
        // A zero-height view with weight 1 takes the spare height, pushing the keypad to the
        // bottom.
        root.addView(View(context), LinearLayout.LayoutParams(0, 0, 1f))
        
        // Both keypad callbacks invalidate boxesView after changing code, because the boxes only
        // show code on redraw; the sixth digit triggers submitOtp automatically.
        val keypad = CustomKeypadView(
            context,
            onDigit = { char ->
                if (isVerifying || code.length >= 6) return@CustomKeypadView
                code += char
                boxesView.invalidate()
                if (code.length == 6) submitOtp(context)
            },
            onBackspace = {
                if (isVerifying || code.isEmpty()) return@CustomKeypadView
                code = code.dropLast(1)
                boxesView.invalidate()
            }
        )
        val keypadParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The bottom margin keeps the keypad above the navigation bar with 12dp to spare.
        keypadParams.bottomMargin = AndroidUtilities.navigationBarHeight + AndroidUtilities.dp(12f)
        root.addView(keypad, keypadParams)
        
        return root
    }
    
    private fun submitOtp(context: Context) {
        if (isVerifying) return
        // The verify button accepts any code of four or more characters; shorter input only gets a
        // toast and sends nothing.
        if (code.length < 4) {
            showToast(context, "کد تایید را کامل وارد کنید")
            return
        }
        // Set before the request so taps and keypad input during the call are ignored; each
        // callback resets it first.
        isVerifying = true
        
        if (isChangePhone) {
            ApiClient.verifyChangePhoneOtp(phone, code) { result ->
                isVerifying = false
                result.onSuccess {
                    showToast(context, "شماره موبایل با موفقیت تغییر یافت")
                    parentLayout?.closeLastFragment()
                    finishFragment()
                }.onFailure { err ->
                    code = ""
                    // BoxesView reads code on every draw, so this redraw is how the cleared
                    // code is shown again.
                    boxesViewRef?.invalidate()
                    showToast(context, err.message ?: "کد تایید نادرست است")
                }
            }
        } else {
            ApiClient.verifyOtp(phone, code) { result ->
                isVerifying = false
                result.onSuccess { res ->
                    with(ApiClient) {
                        // A two-factor requirement takes precedence: it opens
                        // TwoFactorVerifyScreen with the returned token and skips the access and
                        // signup checks.
                        if (res.optBoolSafe("requires_2fa", false)) {
                            val twofaToken = res.optStr("twofa_token")
                            presentFragment(TwoFactorVerifyScreen(twofaToken), true)
                            return@onSuccess
                        }
                        val access = res.optStr("access")
                        val isNew = res.optBoolSafe("is_new", false)
                        val registerToken = res.optStr("register_token")

                        // A new user or a non-blank register token goes to signup even if an
                        // access token is also present. Only otherwise does a non-blank access
                        // token start a sync and replace the root with the main tabs.
                        if (isNew || registerToken.isNotBlank()) {
                            presentFragment(SignupNameScreen(registerToken), true)
                        } else if (access.isNotBlank()) {
                            SyncQueue.syncNow()
                            showToast(context, "خوش آمدید!")
                            parentLayout?.setRootFragment(MainTabsFragment())
                        } else {
                            showToast(context, "پاسخ نامعتبر از سرور دریافت شد")
                        }
                    }
                }.onFailure { err ->
                    code = ""
                    boxesViewRef?.invalidate()
                    showToast(context, err.message ?: "کد تایید نامعتبر یا منقضی شده است")
                }
            }
        }
    }
    
    override fun onFragmentDestroy() {
        // Removes the pending ticker so the countdown stops reposting itself and updating
        // resendTextView after the fragment is destroyed.
        handler.removeCallbacks(ticker)
        super.onFragmentDestroy()
    }
}
