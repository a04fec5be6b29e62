/*
 * Delivers the negotiation messages in a JSON reply to onDone in array order, or the failure's
 * exception unchanged.
 */
package com.caltero.app.core

import org.json.JSONObject

internal class FetchNegotiationMessagesCallback(private val onDone: (Result<List<NegotiationMessageDto>>) -> Unit) : (Result<JSONObject>) -> Unit {
    override fun invoke(r: Result<JSONObject>) {
        r.fold(onSuccess = { json ->
            val arr = json.optJSONArray("results") ?: org.json.JSONArray()
            onDone(Result.success((0 until arr.length()).map { ApiClient.parseNegotiationMessageDto(arr.getJSONObject(it)) }))
        }, onFailure = { onDone(Result.failure(it)) })
    }
}
