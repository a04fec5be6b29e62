package com.caltero.app.ui.screens.auth

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.storage.SyncQueue
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.MainTabsFragment
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.PillActionButton

/**
 * Second sign-in step for an account with two-step verification: the passcode the user chose in
 * TwoFactorSetupScreen goes with the token the OTP step returned; the answer carries the session.
 */
class TwoFactorVerifyScreen(private val twofaToken: String) : BaseFragment() {
    private var isVerifying = false

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }
        root.addView(AtomicHeaderBar(context, "ورود دومرحله‌ای", "رمز دومرحله‌ای حساب خود را وارد کنید", onBack = { finishFragment() }))

        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(20f), AndroidUtilities.dp(16f), AndroidUtilities.dp(20f))
        }
        val codeInput = AtomicInputBox(context, "رمز دومرحله‌ای")
        content.addView(codeInput, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            bottomMargin = AndroidUtilities.dp(20f)
        })

        lateinit var verifyBtn: PillActionButton
        verifyBtn = PillActionButton(context, "تایید و ورود", PillActionButton.Style.GRADIENT) {
            val code = codeInput.editText.text.toString().trim()
            if (isVerifying) return@PillActionButton
            if (code.isEmpty()) {
                showToast(context, "رمز دومرحله‌ای را وارد کنید")
                return@PillActionButton
            }
            isVerifying = true
            verifyBtn.label = "در حال بررسی..."
            ApiClient.verifyTwoFactor(twofaToken, code) { result ->
                isVerifying = false
                verifyBtn.label = "تایید و ورود"
                result.onSuccess {
                    SyncQueue.syncNow()
                    showToast(context, "خوش آمدید!")
                    parentLayout?.setRootFragment(MainTabsFragment())
                }.onFailure { err ->
                    showToast(context, err.message ?: "رمز دومرحله‌ای نادرست است")
                }
            }
        }
        content.addView(verifyBtn, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(52f)))
        root.addView(content)
        return root
    }
}
