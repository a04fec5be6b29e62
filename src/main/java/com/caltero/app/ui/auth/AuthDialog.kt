package com.caltero.app.ui.auth

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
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
import org.json.JSONObject

/**
 * Full-screen, three-step sign-in flow: phone number, then the SMS code, then profile fields only
 * for a number with no account. onLoginSuccess runs only before the dialog is dismissed after a
 * successful login or registration, never from the close button.
 */
class AuthDialog(
    context: Context,
    private val onLoginSuccess: () -> Unit
) : Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    private val container = LinearLayout(context)
    private val inputPhone = EditText(context)
    private val inputCode = EditText(context)
    private val registrationLayout = LinearLayout(context)
    private val inputUsername = EditText(context)
    private val inputBusinessName = EditText(context)
    private val inputProvince = EditText(context)
    private val inputCity = EditText(context)
    private val btnAction = TextView(context)
    private val tvSubtitle = TextView(context)
    private val tvError = TextView(context)

    /**
     * Only the success callbacks of sendOtp and verifyOtp advance this value; a failed call leaves
     * the phase unchanged, so the same button press retries the same step.
     */
    private var currentPhase = 0 // 0: Phone, 1: OTP, 2: Registration
    private var phoneNumber = ""
    private var registerToken = ""

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        
        val scrollView = ScrollView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundColor(Color.parseColor("#0b0d17"))
        }

        // 1. Root Container
        container.apply {
            orientation = LinearLayout.VERTICAL
            // FrameLayout params are used because the parent is a ScrollView. WRAP_CONTENT height
            // is what lets the content scroll when the keyboard shrinks the window.
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            setPadding(dp(24), dp(32), dp(24), dp(32))
        }

        // 2. Header and Close Button
        val header = RelativeLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(48)
            )
        }

        val tvTitle = TextView(context).apply {
            text = "ورود و عضویت در نژوا"
            textSize = 17f
            setTextColor(Color.WHITE)
            typeface = Typeface.DEFAULT_BOLD
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // The title is pinned to the right and the close button to the left to suit
                // right-to-left text. This does not depend on the layout direction.
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
        }
        header.addView(tvTitle)

        val btnClose = ImageView(context).apply {
            layoutParams = RelativeLayout.LayoutParams(dp(28), dp(28)).apply {
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            setImageResource(R.drawable.ic_xmark)
            setColorFilter(Color.parseColor("#94a3b8"), PorterDuff.Mode.SRC_IN)
            setOnClickListener { dismiss() }
        }
        header.addView(btnClose)
        container.addView(header)

        // 3. Logo
        val logo = ImageView(context).apply {
            layoutParams = LinearLayout.LayoutParams(dp(72), dp(72)).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                setMargins(0, dp(16), 0, dp(12))
            }
            setImageResource(R.mipmap.ic_launcher)
        }
        container.addView(logo)

        // 4. Subtitle
        tvSubtitle.apply {
            text = "جهت ثبت سفارش، گفتگو با خیاط و مدیریت کیف پول، شماره موبایل خود را وارد نمایید."
            textSize = 12f
            setTextColor(Color.parseColor("#cbd5e1"))
            gravity = Gravity.CENTER
            setPadding(0, 0, 0, dp(16))
        }
        container.addView(tvSubtitle)

        // 5. Error field
        tvError.apply {
            textSize = 12f
            setTextColor(Color.parseColor("#ef4444"))
            gravity = Gravity.CENTER
            visibility = View.GONE
            setPadding(0, 0, 0, dp(12))
        }
        container.addView(tvError)

        // 6. Inputs formatting
        inputPhone.apply {
            hint = "شماره موبایل (مثال: ۰۹۱۲۳۴۵۶۷۸۹)"
            styleInput(this)
        }
        container.addView(inputPhone)

        inputCode.apply {
            hint = "کد ۵ یا ۶ رقمی تایید پیامکی"
            visibility = View.GONE
            styleInput(this)
        }
        container.addView(inputCode)

        // 7. Registration Layout (shown after OTP verification for new users)
        setupRegistrationFields()
        container.addView(registrationLayout)

        // 8. Action Button
        btnAction.apply {
            text = "ارسال کد یکبار مصرف (SMS)"
            textSize = 14f
            setTextColor(Color.WHITE)
            typeface = Typeface.DEFAULT_BOLD
            background = context.getDrawable(R.drawable.bg_button_gradient)
            gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(48)
            ).apply {
                setMargins(0, dp(12), 0, 0)
            }
            setOnClickListener { handleAction() }
        }
        container.addView(btnAction)

        scrollView.addView(container)
        setContentView(scrollView)
    }

    private fun setupRegistrationFields() {
        registrationLayout.apply {
            orientation = LinearLayout.VERTICAL
            visibility = View.GONE
        }

        val header = TextView(context).apply {
            text = "تکمیل مشخصات حساب کاربری جدید:"
            textSize = 13f
            setTextColor(Color.parseColor("#f59e0b"))
            typeface = Typeface.DEFAULT_BOLD
            setPadding(0, dp(8), 0, dp(8))
        }
        registrationLayout.addView(header)

        inputUsername.apply {
            hint = "نام کاربری (حداقل ۳ حرف انگلیسی)"
            styleInput(this)
        }
        registrationLayout.addView(inputUsername)

        inputBusinessName.apply {
            hint = "نام تجاری (نام نمایشی در نژوا - اجباری)"
            styleInput(this)
        }
        registrationLayout.addView(inputBusinessName)
        
        inputProvince.apply {
            hint = "استان (مثال: سیستان و بلوچستان)"
            // Province and city start pre-filled, so a user who skips them still sends these
            // defaults.
            setText("سیستان و بلوچستان")
            styleInput(this)
        }
        registrationLayout.addView(inputProvince)

        inputCity.apply {
            hint = "شهر (مثال: چابهار، زاهدان، سراوان)"
            setText("چابهار")
            styleInput(this)
        }
        registrationLayout.addView(inputCity)
    }

    private fun handleAction() {
        hideError()
        val apiClient = CalteroApiClient.getInstance(context)

        when (currentPhase) {
            0 -> {
                val phone = inputPhone.text.toString().trim()
                // This is only a length floor. Any 10-character input passes, digits or not, and
                // nothing here rejects longer input.
                if (phone.length < 10) {
                    showError("لطفاً شماره موبایل معتبر ۱۰ یا ۱۱ رقمی وارد نمایید.")
                    return
                }
                // The phone number is kept here because the code-verification call in phase 1
                // sends this value, not the text box. The box is disabled once the code is sent,
                // so the two cannot drift apart.
                phoneNumber = phone
                // The button is disabled during each request so a second tap cannot fire a
                // duplicate call. Every callback path either re-enables it or dismisses the
                // dialog.
                btnAction.isEnabled = false
                btnAction.text = "در حال ارسال کد..."

                apiClient.sendOtp(phone, object : CalteroApiClient.Callback<JSONObject> {
                    override fun onSuccess(result: JSONObject) {
                        btnAction.isEnabled = true
                        currentPhase = 1
                        inputPhone.isEnabled = false
                        inputCode.visibility = View.VISIBLE
                        btnAction.text = "تایید کد پیامک و ورود"
                        // The subtitle shows phoneNumber, which was captured before the request.
                        // Because the input is disabled in the next line's phase, it matches the
                        // number the code was sent to.
                        tvSubtitle.text = "کد تأیید به شماره $phoneNumber پیامک شد. لطفاً آن را وارد فرمایید."
                        Toast.makeText(context, "کد تایید پیامکی ارسال شد.", Toast.LENGTH_SHORT).show()
                    }

                    override fun onError(error: String) {
                        btnAction.isEnabled = true
                        btnAction.text = "ارسال مجدد کد"
                        showError("خطا در ارسال پیامک: $error")
                    }
                })
            }
            1 -> {
                val code = inputCode.text.toString().trim()
                // The lower bound of 5 accepts both the 5- and 6-digit codes promised by the hint.
                // Longer input is passed through to the server unchanged.
                if (code.length < 5) {
                    showError("لطفاً کد تایید دریافت شده را کامل وارد فرمایید.")
                    return
                }
                btnAction.isEnabled = false
                btnAction.text = "در حال بررسی کد..."

                apiClient.verifyOtp(phoneNumber, code, object : CalteroApiClient.Callback<JSONObject> {
                    override fun onSuccess(result: JSONObject) {
                        btnAction.isEnabled = true
                        // A missing "is_new" key is read as false, so such a response is handled
                        // as a normal login and the dialog closes.
                        val isNew = result.optBoolean("is_new", false)
                        if (isNew) {
                            // Verified number has no account yet; ask for profile info.
                            registerToken = result.optString("register_token", "")
                            currentPhase = 2
                            // The code box is hidden rather than cleared. The phone box stays
                            // disabled, so the user cannot return to phase 0 or 1 from here.
                            inputCode.visibility = View.GONE
                            registrationLayout.visibility = View.VISIBLE
                            btnAction.text = "تکمیل ثبت‌نام و ورود"
                            tvSubtitle.text = "شماره شما تایید شد. لطفاً مشخصات کاربری خود را تکمیل فرمایید."
                        } else {
                            // Login success
                            Toast.makeText(context, "ورود با موفقیت انجام شد.", Toast.LENGTH_SHORT).show()
                            onLoginSuccess()
                            dismiss()
                        }
                    }

                    override fun onError(error: String) {
                        btnAction.isEnabled = true
                        // This retry label differs slightly from the one set on a successful send.
                        // Either way the phase stays 1, so tapping again re-verifies the number
                        // and code that were already captured.
                        btnAction.text = "تایید کد و ورود"
                        showError("کد وارد شده نامعتبر است یا منقضی شده است ($error)")
                    }
                })
            }
            2 -> {
                val username = inputUsername.text.toString().trim()
                val businessName = inputBusinessName.text.toString().trim()
                val province = inputProvince.text.toString().trim()
                val city = inputCity.text.toString().trim()

                // The province is not checked, so a cleared province field is sent as an empty
                // string. The city must be non-empty, and the username needs at least 3 characters
                // after trimming.
                if (username.length < 3 || businessName.isEmpty() || city.isEmpty()) {
                    showError("لطفاً تمام اطلاعات الزامی ثبت‌نام را وارد نمایید.")
                    return
                }

                btnAction.isEnabled = false
                btnAction.text = "در حال ایجاد حساب..."

                apiClient.registerWithPhoneOtp(registerToken, username, businessName, province, city, object : CalteroApiClient.Callback<JSONObject> {
                    // The button is left disabled on success because dismiss follows immediately.
                    override fun onSuccess(result: JSONObject) {
                        Toast.makeText(context, "عضویت با موفقیت انجام شد. به نژوا خوش آمدید!", Toast.LENGTH_SHORT).show()
                        onLoginSuccess()
                        dismiss()
                    }

                    override fun onError(error: String) {
                        btnAction.isEnabled = true
                        btnAction.text = "تکمیل ثبت‌نام و ورود"
                        showError("خطا در ایجاد حساب: $error")
                    }
                })
            }
        }
    }

    /**
     * Errors share one text view. hideError runs at the start of every button press, so only the
     * latest message is ever shown.
     */
    private fun showError(msg: String) {
        tvError.text = msg
        tvError.visibility = View.VISIBLE
    }

    private fun hideError() {
        tvError.visibility = View.GONE
    }

    private fun styleInput(et: EditText) {
        et.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            dp(48)
        ).apply {
            setMargins(0, 0, 0, dp(12))
        }
        et.background = context.getDrawable(R.drawable.bg_input_field)
        et.setTextColor(Color.WHITE)
        et.textSize = 14f
        et.setPadding(dp(16), 0, dp(16), 0)
        // Text is centered in the field, which suits phone numbers and codes but also applies to
        // the registration fields.
        et.gravity = Gravity.CENTER
    }

    /**
     * Converts dp to pixels by truncating rather than rounding. For example, 24 at density 2.625
     * gives 63.0 → 63, and 28 at density 1.5 gives 42.
     */
    private fun dp(v: Int): Int {
        return (v * context.resources.displayMetrics.density).toInt()
    }
}
