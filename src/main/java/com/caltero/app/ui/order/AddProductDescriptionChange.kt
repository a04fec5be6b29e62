package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Writes each edit of the description text into its state.
 */
internal class AddProductDescriptionChange(
    private val description: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        description.value = value
    }
}
