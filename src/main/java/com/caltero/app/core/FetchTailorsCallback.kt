/*
 * Maps the "results" array of a JSON response into a list of UserDto through
 * ApiClient.parseUserDto, then passes the Result to onDone.
 */
package com.caltero.app.core

import org.json.JSONArray
import org.json.JSONObject

private class FetchTailorsCallback(
    private val onDone: (Result<List<UserDto>>) -> Unit
) : (Result<JSONObject>) -> Unit {
    override fun invoke(result: Result<JSONObject>) {
        // A failure passes through unparsed, and an absent "results" key yields an empty list
        // rather than an error.
        result
            .map { json ->
                val arr = json.optJSONArray("results") ?: JSONArray()
                (0 until arr.length()).map { i -> ApiClient.parseUserDto(arr.getJSONObject(i)) }
            }
            .let(onDone)
    }
}
