package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Dismisses the accept dialog without sending anything or clearing its fields.
 */
internal class CloseAcceptDialogAction(
    private val showAcceptDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showAcceptDialog.value = false
    }
}
