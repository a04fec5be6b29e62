package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Writes the new checkbox value for backside knots into its state.
 */
internal class QcBacksideKnotsSetter(
    private val qcBacksideKnots: MutableState<Boolean>
) : Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
        qcBacksideKnots.value = it
    }
}
