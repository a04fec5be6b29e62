package com.caltero.app.ui.order

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState

internal class CounterOfferSubmitAction(
    private val context: Context,
    private val repo: com.caltero.app.repository.CalteroRepository,
    private val target: org.json.JSONObject,
    private val counterPriceInput: androidx.compose.runtime.MutableState<String>,
    private val counterDaysInput: androidx.compose.runtime.MutableState<String>,
    private val counterBusy: androidx.compose.runtime.MutableState<Boolean>,
    private val counterOfferOrder: androidx.compose.runtime.MutableState<org.json.JSONObject?>,
    private val refreshTrigger: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // Non-numeric or empty price becomes 0, which the check below rejects.
        val cPrice = counterPriceInput.value.toIntOrNull() ?: 0
        // Days fall back to 7 when the input is not a number
        val cDays = counterDaysInput.value.toIntOrNull() ?: 7
        // Zero or negative values never reach the repository; a negative days entry is rejected
        // even though blank days default to 7.
        if (cPrice <= 0 || cDays <= 0) {
            Toast.makeText(context, "\u0642\u06cc\u0645\u062a \u0648 \u0645\u062f\u062a \u0632\u0645\u0627\u0646 \u0645\u0639\u062a\u0628\u0631 \u0648\u0627\u0631\u062f \u0641\u0631\u0645\u0627\u06cc\u06cc\u062f", Toast.LENGTH_SHORT).show()
        } else {
            // Set before the call so the label shows the sending state; the callback resets it on
            // both outcomes.
            counterBusy.value = true
            // optInt yields 0 when the order has no usable id, and that 0 is still sent.
            repo.counterOfferOrder(target.optInt("id"), cPrice, cDays) { s, m ->
                counterBusy.value = false
                if (s) {
                    // Success closes the dialog and refreshes the list; failure keeps the dialog
                    // open for retry.
                    counterOfferOrder.value = null
                    Toast.makeText(context, "\u067e\u06cc\u0634\u0646\u0647\u0627\u062f \u062e\u06cc\u0627\u0637 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u062b\u0628\u062a \u0634\u062f", Toast.LENGTH_SHORT).show()
                    refreshTrigger.intValue++
                } else {
                    Toast.makeText(context, m ?: "\u062e\u0637\u0627 \u062f\u0631 \u062b\u0628\u062a \u067e\u06cc\u0634\u0646\u0647\u0627\u062f", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

}
