package com.caltero.app.ui.order

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import org.json.JSONObject

class ShipmentResultCallback(
    private val context: Context,
    private val shipmentBusy: MutableState<Boolean>,
    private val shipmentTargetOrder: MutableState<JSONObject?>,
    private val refreshTrigger: MutableIntState,
) : (Boolean, String?) -> Unit {
    /**
     * Busy is cleared on both outcomes so the button label never stays stuck after a failure.
     */
    override fun invoke(ok: Boolean, err: String?) {
        shipmentBusy.value = false
        if (ok) {
            // The form closes only on success; on failure the target stays set so the entered
            // values can be retried.
            shipmentTargetOrder.value = null
            Toast.makeText(
                context,
                "اطلاعات ارسال ثبت گردید و به خریدار اطلاع داده شد",
                Toast.LENGTH_LONG
            ).show()
            // Bumping the counter by one is the signal for listeners to reload the orders.
            refreshTrigger.intValue += 1
        } else {
            // Falls back to a fixed message when the server gives no error text.
            Toast.makeText(context, err ?: "خطا در ثبت ارسال", Toast.LENGTH_SHORT).show()
        }
    }
}
