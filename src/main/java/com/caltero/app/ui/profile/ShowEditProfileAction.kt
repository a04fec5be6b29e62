package com.caltero.app.ui.profile

import androidx.compose.runtime.MutableState

/**
 * Opens the profile editor.
 */
internal class ShowEditProfileAction(
    private val showEditProfileDialogDelegate: MutableState<Boolean>
) : () -> Unit {
    /**
     * This only raises the dialog flag; the dialog itself is responsible for clearing it when
     * closed.
     */
    override fun invoke() {
        showEditProfileDialogDelegate.value = true
    }
}
