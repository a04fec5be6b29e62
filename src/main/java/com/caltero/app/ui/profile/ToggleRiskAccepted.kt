package com.caltero.app.ui.profile

import androidx.compose.runtime.MutableState

private class ToggleRiskAccepted(
    private val riskAcceptedState: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Flips the stored accepted flag from its current value.
     */
    override fun invoke() {
        riskAcceptedState.value = !riskAcceptedState.value
    }
}
