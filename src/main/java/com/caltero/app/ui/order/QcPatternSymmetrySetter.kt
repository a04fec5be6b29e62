package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Writes the new checkbox value for pattern symmetry into its state.
 */
internal class QcPatternSymmetrySetter(
    private val qcPatternSymmetry: MutableState<Boolean>
) : Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
        qcPatternSymmetry.value = it
    }
}
