package com.caltero.app.ui.chat

import androidx.compose.runtime.MutableState

/**
 * Hides the delete dialog.
 */
internal class ClearDeleteDialog(
    private val showDeleteDialog: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        // Only hides the dialog. The current selection is kept, so cancelling does not leave
        // selection mode.
        showDeleteDialog.value = false
    }
}
