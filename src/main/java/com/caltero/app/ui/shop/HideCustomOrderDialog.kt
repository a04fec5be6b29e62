package com.caltero.app.ui.shop

import androidx.compose.runtime.MutableState

/**
 * Only ever sets the state to false, so invoking it repeatedly is harmless and it never reopens
 * the dialog.
 */
private class HideCustomOrderDialog(private val showCustomOrderDialog: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        showCustomOrderDialog.value = false
    }
}
