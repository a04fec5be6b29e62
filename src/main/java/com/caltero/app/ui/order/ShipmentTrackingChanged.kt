package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

class ShipmentTrackingChanged(
    private val shipmentTrackingCode: MutableState<String>,
) : (String) -> Unit {
    /**
     * Trims on every keystroke, so spaces typed at the very start or end never stay in the field.
     */
    override fun invoke(p1: String) {
        shipmentTrackingCode.value = p1.trim()
    }
}
