package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Keeps the raw text, including spaces; trimming happens only at submit time.
 */
class ProgressTextChanged(
    private val progressText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        progressText.value = p1
    }
}
