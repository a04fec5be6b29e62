package com.caltero.app.ui.profile

import androidx.compose.runtime.MutableState

private class DismissRiskModal(
    private val showRiskModalState: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Only hides the modal; the pending action and accepted flag keep their values.
     */
    override fun invoke() {
        showRiskModalState.value = false
    }
}
