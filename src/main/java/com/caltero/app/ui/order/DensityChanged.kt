package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Stores the selected density value, replacing the previous one.
 */
private class DensityChanged(private val selectedDensity: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String): Unit {
        selectedDensity.value = it
    }
}
