package com.caltero.app.ui.order

/**
 * Setting null closes the counter-offer dialog.
 */
internal class ClearCounterOfferOrder(
    private val counterOfferOrder: androidx.compose.runtime.MutableState<org.json.JSONObject?>,
) : () -> Unit {
    override fun invoke() {
        counterOfferOrder.value = null
    }

}
