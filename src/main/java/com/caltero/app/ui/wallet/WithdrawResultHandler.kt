package com.caltero.app.ui.wallet

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal class WithdrawResultHandler(
    private val context: Context,
    private val onNavigateBack: () -> Unit,
    private val isSubmitting: MutableState<Boolean>
) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, message: String?): Unit {
        // Cleared before branching so the submitting flag is reset after both success and failure.
        isSubmitting.value = false
        if (success) {
            // A duration of 1 is Toast.LENGTH_LONG.
            Toast.makeText(context, "درخواست تسویه حساب با موفقیت ثبت شد و در چرخه پایا قرار گرفت.", 1).show()
            onNavigateBack()
        } else {
            // Falls back to a generic message when the failure carries no text.
            Toast.makeText(context, message ?: "خطا در ثبت درخواست تسویه.", 1).show()
        }
    }
}
