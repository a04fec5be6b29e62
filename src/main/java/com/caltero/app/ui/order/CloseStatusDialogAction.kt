package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Hides the status dialog without submitting anything.
 */
class CloseStatusDialogAction(
    private val showStatusDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showStatusDialog.value = false
    }
}
