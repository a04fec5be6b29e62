package com.caltero.app.ui.order

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import org.json.JSONObject

class StoreStatusResultCallback(
    private val context: Context,
    private val storeStatusBusy: MutableState<Boolean>,
    private val storeOrderTarget: MutableState<JSONObject?>,
    private val refreshTrigger: MutableIntState,
) : (Boolean, String?) -> Unit {
    override fun invoke(ok: Boolean, err: String?) {
        // Busy is cleared first so the label resets whatever the result.
        storeStatusBusy.value = false
        if (ok) {
            // The form closes only on success; on failure the selection is kept so the update can
            // be retried.
            storeOrderTarget.value = null
            Toast.makeText(context, "وضعیت سفارش فروشگاه به\u200cروزرسانی شد", Toast.LENGTH_SHORT)
                .show()
            // Incrementing the counter tells the order list to reload and show the new status.
            refreshTrigger.intValue += 1
        } else {
            Toast.makeText(context, err ?: "خطا در بروزرسانی وضعیت", Toast.LENGTH_SHORT).show()
        }
    }
}
