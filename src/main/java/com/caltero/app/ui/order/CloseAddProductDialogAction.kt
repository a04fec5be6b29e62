package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Only hides the dialog; entered fields keep their values.
 */
internal class CloseAddProductDialogAction(private val showAddProductDialog: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        showAddProductDialog.value = false
    }
}
