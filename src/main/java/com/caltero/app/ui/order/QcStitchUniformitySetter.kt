package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Writes the new checkbox value for stitch uniformity into its state.
 */
internal class QcStitchUniformitySetter(
    private val qcStitchUniformity: MutableState<Boolean>
) : Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
        qcStitchUniformity.value = it
    }
}
