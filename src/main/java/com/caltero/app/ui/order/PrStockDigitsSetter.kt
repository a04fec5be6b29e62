package com.caltero.app.ui.order

/**
 * Keeps only digits, so stock can never be negative or fractional here.
 */
internal class PrStockDigitsSetter(
    private val prStock: androidx.compose.runtime.MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        prStock.value = text.filter { it.isDigit() }
    }

}
