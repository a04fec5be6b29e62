package com.caltero.app.ui.order

import androidx.compose.runtime.MutableFloatState

/**
 * Stores the slider value unchanged; any rounding happens only when submitting.
 */
class ProgressPercentChanged(
    private val progressPercent: MutableFloatState,
) : (Float) -> Unit {
    override fun invoke(p1: Float) {
        progressPercent.value = p1
    }
}
