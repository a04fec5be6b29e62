package com.caltero.app.ui.profile

import androidx.compose.runtime.MutableState

private class RiskAcceptedChange(
    private val riskAcceptedState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    /**
     * Stores the given value directly rather than toggling.
     */
    override fun invoke(accepted: Boolean) {
        riskAcceptedState.value = accepted
    }
}
