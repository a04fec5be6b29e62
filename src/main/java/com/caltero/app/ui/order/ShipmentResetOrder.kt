package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

import org.json.JSONObject

/**
 * Setting the shipment target to null closes the shipment form without sending anything.
 */
class ShipmentResetOrder(
    private val shipmentTargetOrder: MutableState<JSONObject?>,
) : () -> Unit {
    override fun invoke() {
        shipmentTargetOrder.value = null
    }
}
