package com.caltero.app.ui.order

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

/**
 * Completion callback for a status update; always clears the submitting flag and closes the dialog
 * before reporting, whether the call succeeded or not.
 */
class StatusUpdateResultHandler(
    private val context: Context,
    private val isSubmittingStatus: MutableState<Boolean>,
    private val showStatusDialog: MutableState<Boolean>,
    private val refreshTrigger: MutableState<Int>
) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, errorMessage: String?) {
        isSubmittingStatus.value = false
        showStatusDialog.value = false
        if (success) {
            Toast.makeText(context, "وضعیت سفارش با موفقیت به\u200cروزرسانی شد", Toast.LENGTH_SHORT).show()
            // Incrementing the counter changes its value, so anything keyed on refreshTrigger
            // re-runs and refetches the order.
            refreshTrigger.value = refreshTrigger.value + 1
        } else {
            Toast.makeText(context, errorMessage ?: "خطا در تغییر وضعیت", Toast.LENGTH_SHORT).show()
        }
    }
}
