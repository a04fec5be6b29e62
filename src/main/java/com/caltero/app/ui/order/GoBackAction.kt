package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Steps start at 1, so going back from step 1 does nothing.
 */
private class GoBackAction(private val currentStep: MutableState<Int>) : () -> Unit {
    override fun invoke(): Unit {
        if (currentStep.value > 1) currentStep.value = currentStep.value - 1
    }
}
