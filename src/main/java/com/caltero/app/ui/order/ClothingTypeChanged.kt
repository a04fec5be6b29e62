package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Overwrites the clothing type with the latest text.
 */
private class ClothingTypeChanged(private val clothingType: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String): Unit {
        clothingType.value = it
    }
}
