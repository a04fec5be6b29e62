package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Writes the new checkbox value for thread color fastness into its state.
 */
internal class QcThreadColorFastnessSetter(
    private val qcThreadColorFastness: MutableState<Boolean>
) : Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
        qcThreadColorFastness.value = it
    }
}
