package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Stores the raw text with no trimming; trimming happens when the order is shipped.
 */
internal class SetShipCarrier(private val shipCarrier: MutableState<String>) : (String) -> Unit {
override fun invoke(it: String) { shipCarrier.value = it }
}
