package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Text-change handler that stores each typed value into the description state.
 */
internal class UpdatedDescSetter(
    private val updatedDescState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        updatedDescState.value = value
    }
}
