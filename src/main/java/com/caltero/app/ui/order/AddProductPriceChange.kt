package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Writes each edit of the price text into its state.
 */
internal class AddProductPriceChange(
    private val priceStr: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        priceStr.value = value
    }
}
