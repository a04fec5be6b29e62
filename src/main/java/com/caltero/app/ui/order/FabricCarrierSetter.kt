package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Text-change handler that stores the typed fabric carrier name unchanged.
 */
internal class FabricCarrierSetter(
    private val fabricCarrierState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        fabricCarrierState.value = value
    }
}
