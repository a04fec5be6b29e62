/*
 * Turns a JSON reply into a list of users for onDone and passes any failure through with its
 * original exception.
 */
package com.caltero.app.core

import org.json.JSONObject

internal class FetchFollowersCallback(private val onDone: (Result<List<UserDto>>) -> Unit) : (Result<JSONObject>) -> Unit {
    override fun invoke(r: Result<JSONObject>) {
        r.fold(onSuccess = { json ->
            val arr = json.optJSONArray("results") ?: org.json.JSONArray()
            val list = (0 until arr.length()).map { ApiClient.parseUserDto(arr.getJSONObject(it)) }
            onDone(Result.success(list))
        }, onFailure = { onDone(Result.failure(it)) })
    }
}
