package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Text-change handler that stores the typed progress note.
 */
internal class ProgressTextSetter(
    private val progressTextState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        progressTextState.value = value
    }
}
