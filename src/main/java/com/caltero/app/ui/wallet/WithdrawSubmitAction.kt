package com.caltero.app.ui.wallet

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.caltero.app.repository.CalteroRepository
import java.util.Locale

@Suppress("UNUSED_ANONYMOUS_PARAMETER")
internal class WithdrawSubmitAction(
    val context: Context,
    val availableBalanceToman: Long,
    val repo: CalteroRepository,
    val amountToman: MutableState<String>,
    val cardNumber: MutableState<String>,
    val sheba: MutableState<String>,
    val holderName: MutableState<String>,
    val isSubmitting: MutableState<Boolean>,
    val onNavigateBack: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        val amtTomanText = amountToman.value.trim()
        // Text that does not parse as a Long, including empty input, becomes 0 and fails the
        // minimum check below.
        val amtToman = amtTomanText.toLongOrNull() ?: 0L
        if (amtToman < 50_000) {
            Toast.makeText(context, "حداقل مبلغ برداشت ۵۰,۰۰۰ تومان است.", Toast.LENGTH_SHORT).show()
            return
        }
        // The balance cap is applied only when the known balance is positive. A zero or negative
        // balance lets any amount at or above the minimum through.
        if (amtToman > availableBalanceToman && availableBalanceToman > 0) {
            Toast.makeText(context, "مبلغ وارد شده بیشتر از موجودی در دسترس است.", Toast.LENGTH_SHORT).show()
            return
        }

        // Non-digits are dropped first, so spaces or dashes in the typed card number do not count
        // towards the 16 digits.
        val cardRaw = cardNumber.value.filter { it.isDigit() }
        if (cardRaw.length != 16) {
            Toast.makeText(context, "شماره کارت باید ۱۶ رقم باشد.", Toast.LENGTH_SHORT).show()
            return
        }

        // "IR" is added when the user leaves it out, so 24 typed characters pass. Only the total
        // length of 26 is checked, not the characters.
        val shebaRaw = sheba.value.trim().uppercase(Locale.ROOT).let { s ->
            if (s.startsWith("IR")) s else "IR$s"
        }
        if (shebaRaw.length != 26) {
            Toast.makeText(context, "شماره شبا نامعتبر است (باید ۲۴ رقم پس از IR باشد).", Toast.LENGTH_SHORT).show()
            return
        }

        val holderTrimmed = holderName.value.trim()
        if (holderTrimmed.isBlank()) {
            Toast.makeText(context, "نام صاحب حساب الزامی است.", Toast.LENGTH_SHORT).show()
            return
        }

        // The flag is raised only after every check passes. A rejected form never leaves the
        // button in its spinner state. The result callback receives the same state.
        isSubmitting.value = true
        // The repository takes rials, so toman is multiplied by ten: 50,000 toman is sent as
        // 500,000 rial.
        val amountRial = amtToman * 10L

        repo.withdrawWallet(
            amountRial,
            holderTrimmed,
            cardRaw,
            shebaRaw,
            WithdrawResultHandler(context, onNavigateBack, isSubmitting),
        )
    }
}
