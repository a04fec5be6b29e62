package com.caltero.app.ui.shop

import androidx.compose.runtime.MutableState

private class RecipientPhoneChangeHandler(
    private val recipientPhone: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        // Stores the text as typed, with no format check.
        recipientPhone.value = text
    }
}
