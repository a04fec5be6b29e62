package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Keeps only digits; an all-non-digit entry leaves an empty string.
 */
private class CounterDaysInputFilter(
    private val counterDaysInput: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        counterDaysInput.value = it.filter { c -> c.isDigit() }
    }
}
