/*
 * Builds AI conversation summaries from a raw response. A failure goes to onDone unchanged;
 * otherwise each object in the response array becomes one AiConversationDto.
 */
package com.caltero.app.core

import org.json.JSONArray
import org.json.JSONObject
import com.caltero.app.core.ApiClient.optIntSafe
import com.caltero.app.core.ApiClient.optStr

internal class FetchAiConversationsCallback(private val onDone: (Result<List<AiConversationDto>>) -> Unit) : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {
        result.exceptionOrNull()?.let {
            onDone(Result.failure(it))
            return
        }
        val body = result.getOrNull() as JSONObject
        // The array may sit under "results" or "conversations". "results" wins when both exist,
        // and when neither exists the list is empty.
        val arr = body.optJSONArray("results") ?: body.optJSONArray("conversations") ?: JSONArray()
        val list = (0 until arr.length()).map { idx ->
            val item = arr.getJSONObject(idx)
            AiConversationDto(
                id = item.optIntSafe("id"),
                title = item.optStr("title", "گفتگوی هوش مصنوعی"),
                updatedAtLabel = AndroidUtilities.formatRelativeTimePersian(item.optStr("updated_at"))
            )
        }
        onDone(Result.success(list))
    }
}
