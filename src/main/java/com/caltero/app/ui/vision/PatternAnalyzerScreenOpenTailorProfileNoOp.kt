package com.caltero.app.ui.vision

import com.caltero.app.models.Tailor

// Default no-op tailor callback
internal object PatternAnalyzerScreenOpenTailorProfileNoOp : (Tailor) -> Unit {
    /**
     * Discards the tailor, so selecting one has no effect unless another handler is supplied.
     */
    override fun invoke(tailor: Tailor) {
    }
}
