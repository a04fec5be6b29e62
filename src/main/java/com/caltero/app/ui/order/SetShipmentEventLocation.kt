package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Stores the raw text; UpdateShipmentStatus trims it when sending.
 */
internal class SetShipmentEventLocation(private val shipmentEventLocation: MutableState<String>) : (String) -> Unit {
override fun invoke(it: String) { shipmentEventLocation.value = it }
}
