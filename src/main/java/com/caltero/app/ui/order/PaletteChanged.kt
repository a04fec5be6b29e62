package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Stores the selected palette value, replacing the previous one.
 */
private class PaletteChanged(private val selectedPalette: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String): Unit {
        selectedPalette.value = it
    }
}
