package com.caltero.app.ui.vision

import com.caltero.app.models.Tailor

// Default no-op tailor callback
internal object PatternAnalyzerScreenOrderWithTailorNoOp : (Tailor?) -> Unit {
    /**
     * Accepts null as well as a tailor and ignores both, so clearing a selection does nothing.
     */
    override fun invoke(tailor: Tailor?) {
    }
}
