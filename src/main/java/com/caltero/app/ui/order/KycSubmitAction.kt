package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

private class KycSubmitAction(
    private val onSubmit: (String, String) -> Unit,
    private val codeInput: MutableState<String>,
    private val addressInput: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Reads both fields at tap time, so the latest edits go out, even if they are empty.
        onSubmit(codeInput.value, addressInput.value)
    }
}
