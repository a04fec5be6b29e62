package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

import org.json.JSONObject

internal class RequestInfoAction(
    private val req: JSONObject,
    private val requestInfoTarget: MutableState<JSONObject?>,
    private val requestInfoNote: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        setRequestInfoTarget(requestInfoTarget, req)
        setRequestInfoNote(requestInfoNote, "")
    }
}
