/*
 * Turns a raw request result into an edited chat message, passing any error through unchanged.
 */
package com.caltero.app.core

import org.json.JSONObject

internal class EditChatMessageCallback(
    private val onDone: (Result<ChatMessageDto>) -> Unit
) : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {
        result.exceptionOrNull()?.let {
            onDone(Result.failure(it))
            return
        }
        onDone(Result.success(ApiClient.parseMessageDto(result.getOrNull() as JSONObject)))
    }
}
