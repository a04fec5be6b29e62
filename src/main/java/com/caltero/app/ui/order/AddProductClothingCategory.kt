package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Sets the category to the fixed key "clothing" when chosen.
 */
internal class AddProductClothingCategory(
    private val category: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        category.value = "clothing"
    }
}
