package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Stores carrier text untrimmed; it is trimmed when the shipment is sent.
 */
class ShipmentCarrierChanged(
    private val shipmentCarrier: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        shipmentCarrier.value = p1
    }
}
