package com.caltero.app.ui.shop

import androidx.compose.runtime.MutableState

private class PostalCodeChangeHandler(
    private val postalCode: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        // Stores the text as typed, with no length or digit check.
        postalCode.value = text
    }
}
