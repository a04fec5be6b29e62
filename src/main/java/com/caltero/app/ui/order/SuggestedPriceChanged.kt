package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Stores the raw text; it is not parsed or checked here.
 */
private class SuggestedPriceChanged(private val suggestedPrice: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String): Unit {
        suggestedPrice.value = it
    }
}
