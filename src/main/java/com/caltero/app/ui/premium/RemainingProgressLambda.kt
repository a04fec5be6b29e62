package com.caltero.app.ui.premium

import androidx.compose.runtime.MutableState

private class RemainingProgressLambda(
    private val remainingDays: MutableState<Int>
) : () -> Float {
    /**
     * Maps days onto a 0–1 fraction of a year, e.g. 73 days gives 0.2; negative values give 0 and
     * over 365 gives 1.
     */
    override fun invoke(): Float = (remainingDays.value / 365f).coerceIn(0f, 1f)
}
