/*
 * Maps a raw request result to a post, passing failures through to onDone unchanged.
 */
package com.caltero.app.core

import org.json.JSONObject

internal class CreatePostMultipartCallback(
    private val onDone: (Result<PostDto>) -> Unit
) : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {
        result.exceptionOrNull()?.let {
            onDone(Result.failure(it))
            return
        }
        // A success value that is not a JSONObject, including null, makes this cast throw.
        onDone(Result.success(ApiClient.parsePostDto(result.getOrNull() as JSONObject)))
    }
}
