package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

import org.json.JSONObject

internal class AcceptOrderAction(
    private val req: JSONObject,
    private val acceptTargetOrder: MutableState<JSONObject?>
) : () -> Unit {
    override fun invoke() {
        setAcceptTargetOrder(acceptTargetOrder, req)
    }
}
