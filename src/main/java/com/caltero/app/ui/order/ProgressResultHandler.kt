package com.caltero.app.ui.order

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

/**
 * Completion callback for progress reports: always clears busy, and on success closes the dialog
 * and reloads.
 */
internal class ProgressResultHandler(
    private val context: Context,
    private val progressBusy: MutableState<Boolean>,
    private val progressTargetOrder: MutableState<JSONObject?>,
    private val refreshTrigger: MutableIntState
) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, error: String?) {
        progressBusy.value = false
        if (success) {
            progressTargetOrder.value = null
            Toast.makeText(context, "گزارش پیشرفت ثبت شد", Toast.LENGTH_SHORT).show()
            // Incrementing the counter is what signals observers to fetch the list again.
            refreshTrigger.intValue += 1
        } else {
            Toast.makeText(context, error ?: "خطا در ثبت پیشرفت", Toast.LENGTH_SHORT).show()
        }
    }
}
