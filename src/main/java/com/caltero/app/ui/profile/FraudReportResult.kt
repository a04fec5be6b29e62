package com.caltero.app.ui.profile

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

private class FraudReportResult(
    private val context: Context,
    private val isSendingState: MutableState<Boolean>,
    private val showFraudDialogState: MutableState<Boolean>,
) : (Boolean, String?) -> Unit {
    override fun invoke(
        success: Boolean,
        message: String?,
    ) {
        // Sending is cleared on both outcomes so the report action is not left in progress.
        isSendingState.value = false
        if (success) {
            // The dialog closes only on success; on failure it stays open so the report can be
            // retried.
            showFraudDialogState.value = false
            Toast
                .makeText(
                    context,
                    "گزارش تخلف ثبت گردید و به واحد بازرسی ارجاع شد",
                    Toast.LENGTH_LONG,
                ).show()
        } else {
            // Uses the given message, falling back to a generic error text when it is null.
            Toast
                .makeText(
                    context,
                    message ?: "خطا در ثبت گزارش تخلف",
                    Toast.LENGTH_SHORT,
                ).show()
        }
    }
}
