package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Saves the fabric type text exactly as it was entered.
 */
private class FabricTypeChanged(private val fabricType: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String): Unit {
        fabricType.value = it
    }
}
