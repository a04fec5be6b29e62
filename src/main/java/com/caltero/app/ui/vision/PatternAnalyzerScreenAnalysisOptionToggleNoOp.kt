package com.caltero.app.ui.vision

// Default no-op change handler
internal object PatternAnalyzerScreenAnalysisOptionToggleNoOp : (Boolean) -> Unit {
    /**
     * Ignores the new value, so callers can pass it where no reaction to the switch is wanted.
     */
    override fun invoke(enabled: Boolean) {
    }
}
