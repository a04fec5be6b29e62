package com.caltero.app.core

import org.json.JSONObject

private class StartNegotiationCallback(
    private val onDone: (Result<NegotiationDto>) -> Unit,
) : (Result<Any?>) -> Unit {
    override fun invoke(p1: Result<Any?>) {
        // A failure is forwarded as is and parsing is skipped.
        p1.exceptionOrNull()?.let {
            onDone(Result.failure(it))
            return
        }
        // A success whose value is not a JSONObject throws here.
        val json = p1.getOrNull() as JSONObject
        // The negotiation may come wrapped in a "negotiation" field or as the top-level object.
        onDone(Result.success(ApiClient.parseNegotiationDto(json.optJSONObject("negotiation") ?: json)))
    }
}
