package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Text-change handler that stores the raw percent text; parsing happens on submit.
 */
internal class ProgressPercentSetter(
    private val progressPercentState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        progressPercentState.value = value
    }
}
