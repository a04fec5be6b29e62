package com.caltero.app.ui.support

import androidx.compose.runtime.MutableState

internal class ShowCreateDialogAction(
    private val showCreateState: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Opens the create dialog; it only ever sets true, never toggles.
     */
    override fun invoke() { showCreateState.value = true }
}
