package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

import com.caltero.app.models.Tailor

private class SelectTailorAction(
    private val tailor: MutableState<Tailor?>,
    private val currentStep: MutableState<Int>,
) : (Tailor) -> Unit {
    /**
     * Picking a tailor always moves the flow to step 2, whatever the current step.
     */
    override fun invoke(selected: Tailor): Unit {
        tailor.value = selected
        currentStep.value = 2
    }
}
