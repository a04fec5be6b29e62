package com.caltero.app.ui.profile

import androidx.compose.runtime.MutableState

/**
 * Opens the fraud dialog for the active profile.
 */
internal class ShowFraudDialogAction(
    private val showFraudDialogDelegate: MutableState<Boolean>
) : () -> Unit {
    /**
     * This only raises the flag; the dialog is expected to reset it when it is closed.
     */
    override fun invoke() {
        showFraudDialogDelegate.value = true
    }
}
