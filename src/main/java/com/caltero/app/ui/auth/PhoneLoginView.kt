package com.caltero.app.ui.auth

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.caltero.app.CalteroApiClient
import com.caltero.app.R
import com.caltero.app.ui.navigation.TopBarComponent
import org.json.JSONObject

/**
 * Two-step login screen: step one sends an SMS code to the entered phone, step two verifies it.
 * When the server reports a new user, step two also registers a username and display name. On
 * success it calls onAuthSuccess, then pops itself from the AppNavigator if the context is one.
 */
class PhoneLoginView(context: Context, private val onAuthSuccess: (() -> Unit)? = null) : LinearLayout(context) {

    private val api = CalteroApiClient.getInstance(context)
    private val mainHandler = Handler(Looper.getMainLooper())

    private val container = LinearLayout(context)
    private val step1Layout = LinearLayout(context) // Phone entry
    private val step2Layout = LinearLayout(context) // OTP verification

    private lateinit var etPhone: EditText
    private lateinit var etOtp: EditText
    private lateinit var etFullName: EditText
    private lateinit var etUsername: EditText
    private lateinit var btnSendOtp: TextView
    private lateinit var btnVerifyOtp: TextView
    private lateinit var btnResendOtp: TextView
    private lateinit var tvTimer: TextView

    private var currentPhone = ""
    private var isNewUser = false
    // Set once the code is verified for a number with no account; the register call needs it.
    private var registerToken = ""

    init {
        orientation = VERTICAL
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setBackgroundColor(Color.parseColor("#0b0d17"))

        addView(TopBarComponent(context, "ورود و عضویت در نژوا", "احراز هویت امن با کد یکبار مصرف پیامکی") {
            // Cancel the countdown before leaving so its ticks stop writing to this screen's views
            // after it is popped.
            countDownTimer?.cancel()
            (context as? com.caltero.app.ui.navigation.AppNavigator)?.popScreen()
        })

        val scroll = ScrollView(context).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            isVerticalScrollBarEnabled = false
        }
        
        container.orientation = VERTICAL
        container.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        container.setPadding(dp(24), dp(28), dp(24), dp(36))

        // These run in this order because each appends to container, which fixes the on-screen
        // order: header, then phone step, then code step.
        setupHeroHeader(container)
        setupStep1Phone(container)
        setupStep2Otp(container)

        scroll.addView(container)
        addView(scroll)

        // Both step layouts are in the tree; only visibility switches between them, so entered
        // text survives going from step one to step two.
        showStep(1)
    }

    private fun setupHeroHeader(parent: LinearLayout) {
        val header = LinearLayout(context).apply {
            orientation = VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = dp(24)
            }
        }
        
        val icon = ImageView(context).apply {
            layoutParams = LinearLayout.LayoutParams(dp(72), dp(72)).apply { bottomMargin = dp(12) }
            setImageResource(R.mipmap.ic_launcher)
        }
        header.addView(icon)
        
        val title = TextView(context).apply {
            text = "پلتفرم ملی دوخت و سوزن‌دوزی نژوا"
            textSize = 17f
            setTextColor(Color.WHITE)
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER
        }
        header.addView(title)
        
        val desc = TextView(context).apply {
            text = "جهت ثبت سفارش، گفتگو با خیاطان و دسترسی به کیف پول وارد شوید."
            textSize = 12f
            setTextColor(Color.parseColor("#94a3b8"))
            gravity = Gravity.CENTER
            setPadding(0, dp(6), 0, 0)
        }
        header.addView(desc)
        parent.addView(header)
    }

    private fun setupStep1Phone(parent: LinearLayout) {
        step1Layout.orientation = VERTICAL
        step1Layout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val formCard = LinearLayout(context).apply {
            orientation = VERTICAL
            background = context.getDrawable(R.drawable.bg_card_luxury)
            setPadding(dp(18), dp(20), dp(18), dp(20))
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = dp(16)
            }
        }

        val label = TextView(context).apply {
            text = "شماره تلفن همراه خود را وارد کنید:"
            textSize = 13f
            setTextColor(Color.WHITE)
            typeface = Typeface.DEFAULT_BOLD
            setPadding(0, 0, 0, dp(10))
        }
        formCard.addView(label)

        etPhone = EditText(context).apply {
            hint = "۰۹xxxxxxxxx"
            inputType = InputType.TYPE_CLASS_PHONE
            setTextColor(Color.WHITE)
            setHintTextColor(Color.parseColor("#64748b"))
            textSize = 15f
            typeface = Typeface.DEFAULT_BOLD
            background = context.getDrawable(R.drawable.bg_input_field)
            setPadding(dp(16), dp(12), dp(16), dp(12))
            gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48))
        }
        formCard.addView(etPhone)

        val hint = TextView(context).apply {
            text = "کد تایید پیامکی ۵ رقمی به این شماره ارسال خواهد شد."
            textSize = 11f
            setTextColor(Color.parseColor("#64748b"))
            setPadding(0, dp(8), 0, 0)
            gravity = Gravity.RIGHT
        }
        formCard.addView(hint)

        step1Layout.addView(formCard)

        btnSendOtp = TextView(context).apply {
            text = "دریافت کد تایید پیامکی"
            textSize = 14f
            setTextColor(Color.WHITE)
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER
            background = context.getDrawable(R.drawable.bg_button_gradient)
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48))
            setOnClickListener { handleSendOtp() }
        }
        step1Layout.addView(btnSendOtp)

        parent.addView(step1Layout)
    }

    private fun setupStep2Otp(parent: LinearLayout) {
        step2Layout.orientation = VERTICAL
        step2Layout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val otpCard = LinearLayout(context).apply {
            orientation = VERTICAL
            background = context.getDrawable(R.drawable.bg_card_luxury)
            setPadding(dp(18), dp(20), dp(18), dp(20))
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = dp(16)
            }
        }

        val label = TextView(context).apply {
            text = "کد تایید پیامک‌شده را وارد فرمایید:"
            textSize = 13f
            setTextColor(Color.WHITE)
            typeface = Typeface.DEFAULT_BOLD
            setPadding(0, 0, 0, dp(10))
        }
        otpCard.addView(label)

        etOtp = EditText(context).apply {
            hint = "کد ۵ رقمی"
            inputType = InputType.TYPE_CLASS_NUMBER
            setTextColor(Color.WHITE)
            setHintTextColor(Color.parseColor("#64748b"))
            textSize = 18f
            typeface = Typeface.DEFAULT_BOLD
            background = context.getDrawable(R.drawable.bg_input_field)
            setPadding(dp(16), dp(12), dp(16), dp(12))
            gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)).apply {
                bottomMargin = dp(10)
            }
        }
        otpCard.addView(etOtp)

        etFullName = EditText(context).apply {
            hint = "نام تجاری (نام نمایشی در نژوا)"
            inputType = InputType.TYPE_CLASS_TEXT
            setTextColor(Color.WHITE)
            setHintTextColor(Color.parseColor("#64748b"))
            textSize = 13f
            background = context.getDrawable(R.drawable.bg_input_field)
            setPadding(dp(16), dp(12), dp(16), dp(12))
            gravity = Gravity.RIGHT
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)).apply {
                bottomMargin = dp(10)
            }
            visibility = View.GONE
        }
        otpCard.addView(etFullName)

        etUsername = EditText(context).apply {
            hint = "نام کاربری (حداقل ۳ حرف انگلیسی)"
            inputType = InputType.TYPE_CLASS_TEXT
            setTextColor(Color.WHITE)
            setHintTextColor(Color.parseColor("#64748b"))
            textSize = 13f
            background = context.getDrawable(R.drawable.bg_input_field)
            setPadding(dp(16), dp(12), dp(16), dp(12))
            gravity = Gravity.RIGHT
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)).apply {
                bottomMargin = dp(10)
            }
            visibility = View.GONE
        }
        otpCard.addView(etUsername)

        val timerRow = RelativeLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(0, dp(4), 0, 0)
        }
        tvTimer = TextView(context).apply {
            text = "زمان باقیمانده: ۱۲۰ ثانیه"
            textSize = 11f
            setTextColor(Color.parseColor("#c084fc"))
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            }
        }
        timerRow.addView(tvTimer)

        btnResendOtp = TextView(context).apply {
            text = "ارسال مجدد پیامک"
            textSize = 11f
            setTextColor(Color.parseColor("#64748b"))
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            }
            setOnClickListener {
                if (isEnabled) {
                    handleSendOtp()
                }
            }
        }
        timerRow.addView(btnResendOtp)
        otpCard.addView(timerRow)

        step2Layout.addView(otpCard)

        btnVerifyOtp = TextView(context).apply {
            text = "تایید و ورود به حساب کاربری"
            textSize = 14f
            setTextColor(Color.WHITE)
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER
            background = context.getDrawable(R.drawable.bg_button_gradient)
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48))
            setOnClickListener { handleVerifyOtp() }
        }
        step2Layout.addView(btnVerifyOtp)

        parent.addView(step2Layout)
    }

    /**
     * Any value other than 1 or 2 hides both steps.
     */
    private fun showStep(step: Int) {
        step1Layout.visibility = if (step == 1) View.VISIBLE else View.GONE
        step2Layout.visibility = if (step == 2) View.VISIBLE else View.GONE
    }

    private fun handleSendOtp() {
        // Normalize before the length check so digits typed on a Persian keyboard count toward the
        // length and reach the server as ASCII.
        val phone = normalizePersianDigits(etPhone.text.toString().trim())
        if (phone.length < 10) {
            Toast.makeText(context, "لطفاً شماره موبایل معتبر ۱۱ رقمی وارد فرمایید.", Toast.LENGTH_SHORT).show()
            return
        }
        // Kept so the verify and register calls use the number the code was sent to, even if the
        // field is edited afterwards.
        currentPhone = phone

        // Disabled while the request is in flight to avoid duplicate sends; both callbacks below
        // re-enable it.
        btnSendOtp.isEnabled = false
        btnSendOtp.alpha = 0.6f

        api.sendPhoneOtp(currentPhone, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(response: JSONObject) {
                // Callbacks may arrive off the main thread, so every view change is posted to the
                // main looper.
                mainHandler.post {
                    btnSendOtp.isEnabled = true
                    btnSendOtp.alpha = 1f
                    isNewUser = response.optBoolean("is_new_user", false)
                    // The name fields are only ever made visible here, never hidden again, so they
                    // stay shown after a resend that reports an existing user.
                    if (isNewUser) {
                        etFullName.visibility = View.VISIBLE
                        etUsername.visibility = View.VISIBLE
                    }
                    showStep(2)
                    // Started only after the server accepts the send, so a failed request leaves
                    // the user on step one with no countdown.
                    startCountdownTimer()
                    Toast.makeText(context, "کد تایید با موفقیت پیامک شد.", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(error: String) {
                mainHandler.post {
                    btnSendOtp.isEnabled = true
                    btnSendOtp.alpha = 1f
                    Toast.makeText(context, error, Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    private fun handleVerifyOtp() {
        val otp = normalizePersianDigits(etOtp.text.toString().trim())
        if (otp.length < 4) {
            Toast.makeText(context, "لطفاً کد تایید دریافتی را کامل وارد کنید.", Toast.LENGTH_SHORT).show()
            return
        }

        // Re-enabled only in the error callbacks. On success the screen is popped, so the button
        // stays disabled.
        btnVerifyOtp.isEnabled = false
        btnVerifyOtp.alpha = 0.6f

        // A verified number with no account goes on to the register call, also on a retry after
        // the register call failed (the code is spent by then).
        if (registerToken.isNotEmpty()) {
            registerNewUser()
            return
        }
        api.verifyPhoneOtp(currentPhone, otp, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(response: JSONObject) {
                // A number with no account gets a register token instead of a session.
                if (response.optBoolean("is_new", false)) {
                    registerToken = response.optString("register_token", "")
                    registerNewUser()
                } else {
                    onLoginCompleted()
                }
            }

            override fun onError(error: String) {
                mainHandler.post {
                    btnVerifyOtp.isEnabled = true
                    btnVerifyOtp.alpha = 1f
                    Toast.makeText(context, error, Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /** Creates the account with the register token, the username and the display name. */
    private fun registerNewUser() {
        etFullName.visibility = View.VISIBLE
        etUsername.visibility = View.VISIBLE
        val username = etUsername.text.toString().trim()
        val fullName = etFullName.text.toString().trim()
        api.registerWithPhoneOtp(registerToken, username, fullName, "", "", object : CalteroApiClient.Callback<JSONObject> {
            // Not posted here because onLoginCompleted posts to the main thread itself.
            override fun onSuccess(response: JSONObject) {
                onLoginCompleted()
            }

            override fun onError(error: String) {
                mainHandler.post {
                    btnVerifyOtp.isEnabled = true
                    btnVerifyOtp.alpha = 1f
                    Toast.makeText(context, error, Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Cancels the timer before invoking onAuthSuccess and popping, so no tick fires into a closed
     * screen.
     */
    private fun onLoginCompleted() {
        mainHandler.post {
            countDownTimer?.cancel()
            Toast.makeText(context, "با موفقیت وارد حساب شدید. به نژوا خوش آمدید!", Toast.LENGTH_SHORT).show()
            onAuthSuccess?.invoke()
            (context as? com.caltero.app.ui.navigation.AppNavigator)?.popScreen()
        }
    }

    private var countDownTimer: CountDownTimer? = null
    /**
     * Any running timer is cancelled first, so a resend restarts the 120 s window instead of
     * running two timers that both write tvTimer.
     */
    private fun startCountdownTimer() {
        countDownTimer?.cancel()
        // Resend stays disabled until onFinish, so a new code can be requested only after the
        // current one expires.
        btnResendOtp.isEnabled = false
        btnResendOtp.setTextColor(Color.parseColor("#475569"))

        // 120000 ms total with 1000 ms ticks. The timer is created inside a mainHandler.post, so
        // its callbacks run on the main thread and may touch views directly.
        countDownTimer = object : CountDownTimer(120000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors the value, e.g. 119400 ms left shows 119 seconds.
                val sec = millisUntilFinished / 1000
                tvTimer.text = "زمان باقیمانده: $sec ثانیه"
            }

            override fun onFinish() {
                tvTimer.text = "کد منقضی شد"
                btnResendOtp.isEnabled = true
                btnResendOtp.setTextColor(Color.parseColor("#c084fc"))
            }
        }.start()
    }

    /**
     * Maps Extended Arabic-Indic (Persian) digits to ASCII by index: '0' + i gives '0'..'9'. For
     * example, "۰۹۱۲" becomes "0912". Other characters, including Arabic-Indic digits from the
     * other Unicode block, pass through unchanged.
     */
    private fun normalizePersianDigits(input: String): String {
        val persians = charArrayOf('۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹')
        var output = input
        for (i in persians.indices) {
            output = output.replace(persians[i], ('0' + i).toChar())
        }
        return output
    }

    /**
     * Converts dp to pixels, truncating toward zero. At density 2.75, dp(24) = 66 px and dp(18) =
     * 49 px (49.5 truncated).
     */
    private fun dp(v: Int): Int = (v * context.resources.displayMetrics.density).toInt()
}
