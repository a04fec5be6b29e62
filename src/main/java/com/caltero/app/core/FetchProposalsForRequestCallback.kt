/*
 * Collects the proposals in a reply's results array, in order, for onDone, or forwards the
 * failure's exception.
 */
package com.caltero.app.core

import org.json.JSONObject

internal class FetchProposalsForRequestCallback(private val onDone: (Result<List<ProposalDto>>) -> Unit) : (Result<JSONObject>) -> Unit {
    override fun invoke(r: Result<JSONObject>) {
        r.fold(onSuccess = { json ->
            val arr = json.optJSONArray("results") ?: org.json.JSONArray()
            onDone(Result.success((0 until arr.length()).map { ApiClient.parseProposalDto(arr.getJSONObject(it)) }))
        }, onFailure = { onDone(Result.failure(it)) })
    }
}
