package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

internal class AddProductSubmitAction(
    private val onSubmit: (String, Int, String, Int, String) -> Unit,
    private val priceStr: MutableState<String>,
    private val stockStr: MutableState<String>,
    private val title: MutableState<String>,
    private val category: MutableState<String>,
    private val description: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // A missing or non-numeric price becomes 0, so the check below rejects it.
        val price = priceStr.value.toIntOrNull() ?: 0
        // Falls back to a stock of 1 when the field is empty or not a number
        val stock = stockStr.value.toIntOrNull() ?: 1
        // Only title and price are required; category and description may be empty, and stock is
        // not checked, so zero or negative stock passes through.
        if (title.value.isNotBlank() && price > 0) {
            onSubmit(
                title.value,
                price,
                category.value,
                stock,
                description.value
            )
        }
    }
}
