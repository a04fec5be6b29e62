/*
 * Parses an order-detail reply with ApiClient.parseOrderDetailDto and hands it to onDone, and a
 * failure reaches onDone with the same exception.
 */
package com.caltero.app.core

import org.json.JSONObject

internal class FetchOrderDetailCallback(private val onDone: (Result<OrderDetailDto>) -> Unit) : (Result<JSONObject>) -> Unit {
    override fun invoke(r: Result<JSONObject>) {
        r.fold(onSuccess = { onDone(Result.success(ApiClient.parseOrderDetailDto(it))) }, onFailure = { onDone(Result.failure(it)) })
    }
}
