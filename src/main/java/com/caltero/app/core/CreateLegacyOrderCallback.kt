/*
 * Converts a raw request result into an order and passes failures through to onDone unchanged.
 */
package com.caltero.app.core

import org.json.JSONObject

internal class CreateLegacyOrderCallback(private val onDone: (Result<OrderDto>) -> Unit) : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {
        result.exceptionOrNull()?.let {
            onDone(Result.failure(it))
            return
        }
        // ApiClient.currentUsername is read when this callback runs, not when the request started.
        onDone(Result.success(ApiClient.parseOrderDto(result.getOrNull() as JSONObject, ApiClient.currentUsername)))
    }
}
