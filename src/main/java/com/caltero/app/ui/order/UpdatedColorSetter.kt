package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Text-change handler that stores each typed value into the color state.
 */
internal class UpdatedColorSetter(
    private val updatedColorState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        updatedColorState.value = value
    }
}
