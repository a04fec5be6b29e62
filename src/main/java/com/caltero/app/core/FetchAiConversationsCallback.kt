package com.caltero.app.core

import org.json.JSONArray
import org.json.JSONObject

internal class FetchAiConversationsCallback(private val onDone: (Result<List<AiConversationDto>>) -> Unit) : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {
        result.exceptionOrNull()?.let {
            onDone(Result.failure(it))
            return
        }
        val body = result.getOrNull() as JSONObject
        // "results" takes precedence over "conversations"; if neither is present the list is
        // empty.
        val arr = body.optJSONArray("results") ?: body.optJSONArray("conversations") ?: JSONArray()
        val list = (0 until arr.length()).map { idx ->
            val item = arr.getJSONObject(idx)
            AiConversationDto(
                id = ApiClient.optIntSafe(item, "id"),
                title = ApiClient.optStr(item, "title", "گفتگوی هوش مصنوعی"),
                timestamp = AndroidUtilities.formatRelativeTimePersian(ApiClient.optStr(item, "updated_at"))
            )
        }
        onDone(Result.success(list))
    }
}
