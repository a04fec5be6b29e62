package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

import com.caltero.app.models.Tailor

private class ClearTailorAction(
    private val tailor: MutableState<Tailor?>,
    private val currentStep: MutableState<Int>,
) : () -> Unit {
    /**
     * Clearing the selection also sends the flow to step 2.
     */
    override fun invoke(): Unit {
        tailor.value = null
        currentStep.value = 2
    }
}
