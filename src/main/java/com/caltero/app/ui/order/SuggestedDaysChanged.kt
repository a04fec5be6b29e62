package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Keeps the typed text as is; no number check happens here.
 */
private class SuggestedDaysChanged(private val suggestedDays: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String): Unit {
        suggestedDays.value = it
    }
}
