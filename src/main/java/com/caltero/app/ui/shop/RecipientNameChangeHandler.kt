package com.caltero.app.ui.shop

import androidx.compose.runtime.MutableState

private class RecipientNameChangeHandler(
    private val recipientName: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        // Stores the text as typed, with no trimming or validation.
        recipientName.value = text
    }
}
