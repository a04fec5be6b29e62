/*
 * Converts a raw request result into a negotiation message for onDone. An error is passed on as a
 * failure without any parsing.
 */
package com.caltero.app.core

import org.json.JSONObject

private class SendNegotiationMessageCallback(
    private val onDone: (Result<NegotiationMessageDto>) -> Unit,
) : (Result<Any?>) -> Unit {
    override fun invoke(p1: Result<Any?>) {
        p1.exceptionOrNull()?.let {
            onDone(Result.failure(it))
            return
        }
        onDone(Result.success(ApiClient.parseNegotiationMessageDto(p1.getOrNull() as JSONObject)))
    }
}
