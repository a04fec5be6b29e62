package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Stores the picked clothing type, replacing any earlier value.
 */
private class ClothingTypePicked(private val clothingType: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String): Unit {
        clothingType.value = it
    }
}
