package com.caltero.app.ui.vision

import androidx.compose.runtime.MutableState

internal class PatternAnalyzerScreenExtractMapToggle(
    private val state: MutableState<Boolean>
) : (Boolean) -> Unit {
    /**
     * Holds no copy; the MutableState passed in is the single owner of the flag.
     */
    override fun invoke(enabled: Boolean) {
        state.value = enabled
    }
}
