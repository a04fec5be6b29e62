package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Replaces the model description with the full new text.
 */
private class ModelDescriptionChanged(private val modelDescription: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String): Unit {
        modelDescription.value = it
    }
}
