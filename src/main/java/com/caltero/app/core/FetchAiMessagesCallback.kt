/*
 * Builds the list of AI chat messages from a raw response, sending any failure to onDone
 * unchanged. Each array entry becomes one AiMessageDto.
 */
package com.caltero.app.core

import org.json.JSONArray
import org.json.JSONObject
import com.caltero.app.core.ApiClient.optIntSafe
import com.caltero.app.core.ApiClient.optStr

internal class FetchAiMessagesCallback(private val onDone: (Result<List<AiMessageDto>>) -> Unit) : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {
        result.exceptionOrNull()?.let {
            onDone(Result.failure(it))
            return
        }
        val body = result.getOrNull() as JSONObject
        // "messages" is checked before "results", which is the reverse of the conversation list.
        // When both are missing the list is empty.
        val arr = body.optJSONArray("messages") ?: body.optJSONArray("results") ?: JSONArray()
        val list = (0 until arr.length()).map { idx ->
            val item = arr.getJSONObject(idx)
            AiMessageDto(
                id = item.optIntSafe("id"),
                role = item.optStr("role", "assistant"),
                content = item.optStr("content"),
                createdAtLabel = AndroidUtilities.formatChatTimePersian(item.optStr("created_at"))
            )
        }
        onDone(Result.success(list))
    }
}
