package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Text-change handler that stores the typed fabric tracking code unchanged.
 */
internal class FabricTrackingSetter(
    private val fabricTrackingCodeState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        fabricTrackingCodeState.value = value
    }
}
