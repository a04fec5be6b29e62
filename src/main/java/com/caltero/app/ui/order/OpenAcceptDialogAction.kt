package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Sets the flag that makes the accept dialog show; it never clears it, so closing the dialog must
 * reset the flag elsewhere.
 */
internal class OpenAcceptDialogAction(private val showAcceptDialogState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showAcceptDialogState.value = true
    }

}
