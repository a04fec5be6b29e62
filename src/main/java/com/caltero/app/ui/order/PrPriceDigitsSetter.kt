package com.caltero.app.ui.order

/**
 * Keeps only digit characters, so pasted separators or signs vanish; an empty result is allowed.
 */
internal class PrPriceDigitsSetter(
    private val prPrice: androidx.compose.runtime.MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        prPrice.value = text.filter { it.isDigit() }
    }

}
