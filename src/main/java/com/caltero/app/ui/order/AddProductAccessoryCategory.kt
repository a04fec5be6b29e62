package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Sets the category to the fixed key "accessory" when chosen.
 */
internal class AddProductAccessoryCategory(
    private val category: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        category.value = "accessory"
    }
}
