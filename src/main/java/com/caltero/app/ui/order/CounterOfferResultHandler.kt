package com.caltero.app.ui.order

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState

/**
 * Callback for a counter-offer request; it always clears the busy flag first, so the button
 * re-enables on failure too.
 */
internal class CounterOfferResultHandler(
    private val context: Context,
    private val counterBusy: androidx.compose.runtime.MutableState<Boolean>,
    private val counterOfferOrder: androidx.compose.runtime.MutableState<org.json.JSONObject?>,
    private val refreshTrigger: MutableIntState,
) : Function2<Boolean, String?, Unit> {
    override fun invoke(success: Boolean, message: String?) {
        counterBusy.value = false
        if (success) {
            counterOfferOrder.value = null
            Toast.makeText(context, "\u067e\u06cc\u0634\u0646\u0647\u0627\u062f \u062e\u06cc\u0627\u0637 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u062b\u0628\u062a \u0634\u062f", Toast.LENGTH_SHORT).show()
            // Bumping the counter is what triggers observers to reload the order list.
            refreshTrigger.intValue++
        } else {
            // Falls back to a fixed error text when the server gives no message.
            Toast.makeText(context, message ?: "\u062e\u0637\u0627 \u062f\u0631 \u062b\u0628\u062a \u067e\u06cc\u0634\u0646\u0647\u0627\u062f", Toast.LENGTH_SHORT).show()
        }
    }

}
