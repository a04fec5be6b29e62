package com.caltero.app.ui.order

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

/**
 * Completion callback for the info request: always clears busy, and on success closes the dialog
 * and triggers a reload.
 */
internal class RequestInfoResultHandler(
    private val context: Context,
    private val requestInfoBusy: MutableState<Boolean>,
    private val requestInfoTarget: MutableState<JSONObject?>,
    private val refreshTrigger: MutableIntState
) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, error: String?) {
        // Cleared first on both paths so the send button is re-enabled even after a failure.
        requestInfoBusy.value = false
        if (success) {
            requestInfoTarget.value = null
            Toast.makeText(context, "درخواست به مشتری ارسال شد", Toast.LENGTH_SHORT).show()
            refreshTrigger.intValue += 1
        } else {
            // Server message is shown when present; otherwise a generic error text.
            Toast.makeText(context, error ?: "خطا در ثبت درخواست", Toast.LENGTH_SHORT).show()
        }
    }
}
