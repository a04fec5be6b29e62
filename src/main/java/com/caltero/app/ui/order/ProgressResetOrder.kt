package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

import org.json.JSONObject

/**
 * Clearing the target order to null is how the progress form is dismissed.
 */
class ProgressResetOrder(
    private val progressTargetOrder: MutableState<JSONObject?>,
) : () -> Unit {
    override fun invoke() {
        progressTargetOrder.value = null
    }
}
