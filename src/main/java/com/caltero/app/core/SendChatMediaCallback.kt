/*
 * Adapts a raw request result into a parsed chat message for onDone.
 */
package com.caltero.app.core

import org.json.JSONObject

private class SendChatMediaCallback(
    private val onDone: (Result<ChatMessageDto>) -> Unit,
) : (Result<Any?>) -> Unit {
    override fun invoke(p1: Result<Any?>) {
        p1.exceptionOrNull()?.let {
            onDone(Result.failure(it))
            return
        }
        // The success value must be a JSONObject for this cast.
        onDone(Result.success(ApiClient.parseMessageDto(p1.getOrNull() as JSONObject)))
    }
}
