package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Keeps only digits, so pasted separators, signs or spaces are dropped.
 */
private class CounterPriceInputFilter(
    private val counterPriceInput: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        counterPriceInput.value = it.filter { c -> c.isDigit() }
    }
}
