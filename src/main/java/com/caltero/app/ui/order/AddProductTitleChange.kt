package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Writes each edit of the title text into its state.
 */
internal class AddProductTitleChange(
    private val title: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        title.value = value
    }
}
