package com.caltero.app.ui.order

/**
 * Clearing the target order to null is what dismisses the accept dialog.
 */
internal class ClearAcceptTargetOrder(
    private val acceptTargetOrder: androidx.compose.runtime.MutableState<org.json.JSONObject?>,
) : () -> Unit {
    override fun invoke() {
        acceptTargetOrder.value = null
    }

}
