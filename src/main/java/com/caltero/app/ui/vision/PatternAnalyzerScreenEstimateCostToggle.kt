package com.caltero.app.ui.vision

import androidx.compose.runtime.MutableState

internal class PatternAnalyzerScreenEstimateCostToggle(
    private val state: MutableState<Boolean>
) : (Boolean) -> Unit {
    /**
     * Only sets the flag; any cost estimate reads the state elsewhere.
     */
    override fun invoke(enabled: Boolean) {
        state.value = enabled
    }
}
