/*
 * Maps the "results" array of a JSON response into tailoring request DTOs through
 * ApiClient.parseTailoringRequestDto, then passes the Result to onDone.
 */
package com.caltero.app.core

import org.json.JSONArray
import org.json.JSONObject

private class FetchTailoringRequestsCallback(
    private val onDone: (Result<List<TailoringRequestDto>>) -> Unit
) : (Result<JSONObject>) -> Unit {
    override fun invoke(result: Result<JSONObject>) {
        // A failed result skips parsing and reaches onDone unchanged, and a missing "results" key
        // gives an empty list.
        result
            .map { json ->
                val arr = json.optJSONArray("results") ?: JSONArray()
                (0 until arr.length()).map { i -> ApiClient.parseTailoringRequestDto(arr.getJSONObject(i)) }
            }
            .let(onDone)
    }
}
