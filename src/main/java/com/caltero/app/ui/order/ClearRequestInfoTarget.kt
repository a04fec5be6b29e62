package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState
import org.json.JSONObject

/**
 * Closes the request-info dialog by clearing its target order.
 */
private class ClearRequestInfoTarget(
    private val requestInfoTarget: MutableState<JSONObject?>
) : () -> Unit {
    override fun invoke() {
        requestInfoTarget.value = null
    }
}
