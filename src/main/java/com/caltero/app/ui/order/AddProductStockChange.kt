package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Writes each edit of the stock text into its state.
 */
internal class AddProductStockChange(
    private val stockStr: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        stockStr.value = value
    }
}
