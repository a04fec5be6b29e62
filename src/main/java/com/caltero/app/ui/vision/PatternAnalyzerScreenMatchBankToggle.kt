package com.caltero.app.ui.vision

import androidx.compose.runtime.MutableState

internal class PatternAnalyzerScreenMatchBankToggle(
    private val state: MutableState<Boolean>
) : (Boolean) -> Unit {
    /**
     * Each call overwrites the flag, so repeating the same value leaves state unchanged.
     */
    override fun invoke(enabled: Boolean) {
        state.value = enabled
    }
}
