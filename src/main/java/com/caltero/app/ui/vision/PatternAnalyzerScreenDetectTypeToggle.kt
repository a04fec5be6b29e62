package com.caltero.app.ui.vision

import androidx.compose.runtime.MutableState

internal class PatternAnalyzerScreenDetectTypeToggle(
    private val state: MutableState<Boolean>
) : (Boolean) -> Unit {
    /**
     * Writes straight into the shared state, recomposing readers; no check against the current
     * value.
     */
    override fun invoke(enabled: Boolean) {
        state.value = enabled
    }
}
