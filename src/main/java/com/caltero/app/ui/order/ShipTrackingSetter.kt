package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Text-change handler that stores the typed shipping tracking code unchanged.
 */
internal class ShipTrackingSetter(
    private val shipTrackingCodeState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        shipTrackingCodeState.value = value
    }
}
