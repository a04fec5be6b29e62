/*
 * Turns a raw request result into a story, passing errors through to onDone unchanged.
 */
package com.caltero.app.core

import org.json.JSONObject

internal class CreateStoryMultipartCallback(private val onDone: (Result<StoryDto>) -> Unit) : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {
        result.exceptionOrNull()?.let {
            onDone(Result.failure(it))
            return
        }
        onDone(Result.success(ApiClient.parseStoryDto(result.getOrNull() as JSONObject)))
    }
}
