/*
 * Builds a withdrawal request form for the wallet. It shows the withdrawable balance given at
 * construction, then input boxes for the amount in tomans, the account owner's name, a card number
 * and a sheba number. On submit, the click handler reads the boxes and converts the amount to
 * rials. It checks the amount against a minimum and the balance, then checks the name and card
 * length, before calling ApiClient.requestWalletTransfer. Success shows a toast and closes the
 * screen; failure shows the error message or a default text.
 */
package com.caltero.app.ui.screens.wallet

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView

import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.PillActionButton
import com.caltero.app.ui.components.SectionHeaderView

/**
 * currentBalanceRials is fixed when the screen is created and is never refreshed, yet it sets both
 * the shown balance and the submit limit.
 */
class WalletWithdrawScreen(private val currentBalanceRials: Long) : BaseFragment() {
    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(Theme.colorBg); layoutDirection = View.LAYOUT_DIRECTION_RTL }
        root.addView(AtomicHeaderBar(context, "درخواست تسویه حساب", "انتقال وجه به کارت و شبا", onBack = { finishFragment() }))

        val scroll = ScrollView(context)
        val container = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(14f), AndroidUtilities.dp(16f), AndroidUtilities.dp(36f)) }

        container.addView(SectionHeaderView(context, "موجودی قابل برداشت: ${AndroidUtilities.formatRialAsToman(currentBalanceRials)}"))

        // A negative balance is clamped to zero, so the amount hint stays empty rather than
        // showing a negative figure.
        val balanceTomans = AndroidUtilities.rialToToman(currentBalanceRials).coerceAtLeast(0L)
        val amountInput = AtomicInputBox(context, label = "مبلغ برداشت (به تومان)", hint = if (balanceTomans > 0) balanceTomans.toString() else "", isNumeric = true)
        val ownerNameInput = AtomicInputBox(context, label = "نام و نام خانوادگی صاحب حساب", hint = ApiClient.currentDisplayName)
        val cardInput = AtomicInputBox(context, "شماره کارت ۱۶ رقمی بانکی", isNumeric = true)
        val shebaInput = AtomicInputBox(context, "شماره شبا ۲۴ رقمی (شروع با IR)")

        listOf(amountInput, ownerNameInput, cardInput, shebaInput).forEach { box ->
            container.addView(box, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = AndroidUtilities.dp(12f) })
        }

        // Amount text that cannot be parsed becomes 0 and fails the 10000-toman minimum; for
        // example, "abc" gives 0 and the amount error toast.
        val submitBtn = PillActionButton(context, "ثبت درخواست تسویه", PillActionButton.Style.GRADIENT, onClick = {
            val reqAmount = AndroidUtilities.normalizePhone(amountInput.editText.text.toString()).toLongOrNull() ?: 0L
            val reqRials = AndroidUtilities.tomanToRial(reqAmount)
            val reqName = ownerNameInput.editText.text.toString().trim()
            val reqCard = AndroidUtilities.normalizePhone(cardInput.editText.text.toString())
            val reqSheba = shebaInput.editText.text.toString().trim().uppercase()

            if (reqAmount >= 10000 && reqRials <= currentBalanceRials) {
                // Only the name (at least 3 characters after trimming) and the card (exactly 16
                // characters after normalizePhone) are checked; the sheba is sent unchecked as
                // trimmed uppercase text.
                if (reqName.length >= 3 && reqCard.length == 16) {
                    ApiClient.requestWalletTransfer(reqRials, reqName, reqCard, reqSheba) { res ->
                        res.fold({ showToast(context, "درخواست تسویه با موفقیت ثبت شد"); finishFragment() }, { showToast(context, it.message ?: "خطا در ثبت درخواست برداشت") })
                    }
                } else showToast(context, "نام صاحب حساب و شماره کارت ۱۶ رقمی الزامی است")
            } else showToast(context, "مبلغ برداشت معتبر و کمتر یا مساوی موجودی قابل برداشت باشد")
        })
        container.addView(submitBtn, LinearLayout.LayoutParams(-1, AndroidUtilities.dp(54f)).apply { topMargin = AndroidUtilities.dp(10f) })

        scroll.addView(container)
        // Height 0 with weight 1 lets the scroll view take all the space below the header.
        root.addView(scroll, LinearLayout.LayoutParams(-1, 0, 1f))
        return root
    }
}
