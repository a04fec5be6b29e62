package com.caltero.app.ui.shop

import androidx.compose.runtime.MutableState

private class AddressTextChangeHandler(
    private val addressText: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        // Stores the text as typed, with no trimming or validation.
        addressText.value = text
    }
}
