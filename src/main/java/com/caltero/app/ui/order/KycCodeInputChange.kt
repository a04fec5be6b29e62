package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

private class KycCodeInputChange(
    private val codeInput: MutableState<String>,
) : (String) -> Unit {
    // Keeps only digits, at most 10 of them.
    override fun invoke(it: String) {
        // Pasted "12-34x5" becomes "12345"; the digit filter runs before take(10), so non-digits
        // never use up the limit.
        codeInput.value = it.filter { ch -> ch.isDigit() }.take(10)
    }
}
