/*
 * Processes a profile update response and forwards any error to onDone.
 */
package com.caltero.app.core

import org.json.JSONObject

internal class UpdateMeProfileJsonCallback(
    private val onDone: (Result<UserDto>) -> Unit,
) : (Result<Any?>) -> Unit {
    override fun invoke(p1: Result<Any?>) {
        p1.exceptionOrNull()?.let {
            onDone(Result.failure(it))
            return
        }
        val obj = p1.getOrNull() as JSONObject
        // The user object is saved before parsing, so the stored data reflects the response even
        // if parsing throws.
        ApiClient.saveUserObj(obj)
        onDone(Result.success(ApiClient.parseUserDto(obj)))
    }
}
