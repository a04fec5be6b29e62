/*
 * Handles the current-user reply: on success the raw object is stored through
 * ApiClient.saveUserObj, then parsed and passed to onDone.
 */
package com.caltero.app.core

import org.json.JSONObject

internal class FetchMeCallback(private val onDone: (Result<UserDto>) -> Unit) : (Result<JSONObject>) -> Unit {
    override fun invoke(r: Result<JSONObject>) {
        r.fold(onSuccess = { obj ->
            ApiClient.saveUserObj(obj)
            onDone(Result.success(ApiClient.parseUserDto(obj)))
        }, onFailure = { onDone(Result.failure(it)) })
    }
}
