package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Text-change handler that stores each typed value into the fabric state.
 */
internal class UpdatedFabricSetter(
    private val updatedFabricState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        updatedFabricState.value = value
    }
}
