package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Saves the chosen materials provider text without any validation.
 */
private class MaterialsProviderChanged(private val materialsProvider: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String): Unit {
        materialsProvider.value = it
    }
}
