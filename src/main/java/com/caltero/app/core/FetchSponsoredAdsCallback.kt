/*
 * Parses sponsored ads from a JSON reply for onDone and forwards failures.
 */
package com.caltero.app.core

import org.json.JSONObject

internal class FetchSponsoredAdsCallback(private val onDone: (Result<List<SponsoredAdDto>>) -> Unit) : (Result<JSONObject>) -> Unit {
    override fun invoke(r: Result<JSONObject>) {
        r.fold(onSuccess = { json ->
            val arr = json.optJSONArray("results") ?: json.optJSONArray("ads") ?: org.json.JSONArray()
            val list = (0 until arr.length()).map { ApiClient.parseAdDto(arr.getJSONObject(it)) }
            onDone(Result.success(list))
        }, onFailure = { onDone(Result.failure(it)) })
    }
}
