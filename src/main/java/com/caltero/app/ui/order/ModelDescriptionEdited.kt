package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Stores the edited model description, replacing the previous text.
 */
private class ModelDescriptionEdited(private val modelDescription: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String): Unit {
        modelDescription.value = it
    }
}
