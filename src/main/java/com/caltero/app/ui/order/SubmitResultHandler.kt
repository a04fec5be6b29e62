package com.caltero.app.ui.order

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

/**
 * Callback for cancelling an order; on success it bumps refreshTrigger so observers reload, on
 * failure it shows the error text or a fallback.
 */
class SubmitResultHandler(
    private val context: Context,
    private val refreshTrigger: MutableState<Int>
) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, errorMessage: String?) {
        if (success) {
            Toast.makeText(context, "سفارش با موفقیت لغو شد", Toast.LENGTH_SHORT).show()
            refreshTrigger.value = refreshTrigger.value + 1
        } else {
            Toast.makeText(context, errorMessage ?: "خطا در لغو سفارش", Toast.LENGTH_SHORT).show()
        }
    }
}
