package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

/**
 * Marks stKey as the chosen new status when tapped.
 */
class SelectNewStatusAction(
    private val stKey: String,
    private val selectedNewStatus: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedNewStatus.value = stKey
    }
}
