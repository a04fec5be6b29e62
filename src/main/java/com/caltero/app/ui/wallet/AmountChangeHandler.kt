package com.caltero.app.ui.wallet

/**
 * Text-field change handler; every keystroke replaces the stored amount string unchanged.
 */
private class AmountChangeHandler(
    private val amountTomanStr: androidx.compose.runtime.MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        amountTomanStr.value = it
    }
}
