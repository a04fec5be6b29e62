package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Same effect as SelectNewStatusAction, used from the list view.
 */
class SelectNewStatusFromListAction(
    private val stKey: String,
    private val selectedNewStatus: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedNewStatus.value = stKey
    }
}
