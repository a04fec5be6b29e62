package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState
import org.json.JSONObject

/**
 * Dismisses the store order panel by clearing its target; null means none shown.
 */
internal class ClearOrderTargetAction(private val storeOrderTarget: MutableState<JSONObject?>) : Function0<Unit> {
    override fun invoke() {
        storeOrderTarget.value = null
    }
}
