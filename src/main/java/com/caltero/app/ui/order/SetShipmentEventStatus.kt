package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Each status option holds its own key, so the click handler needs no argument.
 */
internal class SetShipmentEventStatus(private val stKey: String, private val shipmentEventStatus: MutableState<String>) : () -> Unit {
override fun invoke() { shipmentEventStatus.value = stKey }
}
