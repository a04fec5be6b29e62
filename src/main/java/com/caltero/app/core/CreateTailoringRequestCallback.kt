/*
 * Converts a raw request result into a tailoring request, or passes its error to onDone unchanged.
 */
package com.caltero.app.core

import org.json.JSONObject

internal class CreateTailoringRequestCallback(
    private val onDone: (Result<TailoringRequestDto>) -> Unit
) : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {
        result.exceptionOrNull()?.let {
            onDone(Result.failure(it))
            return
        }
        // The success value must be a JSONObject, or the cast throws.
        onDone(Result.success(ApiClient.parseTailoringRequestDto(result.getOrNull() as JSONObject)))
    }
}
