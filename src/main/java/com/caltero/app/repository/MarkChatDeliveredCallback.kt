package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import org.json.JSONObject

/**
 * The callback is optional, so callers may fire and forget; a null callback ignores both outcomes.
 */
private class MarkChatDeliveredCallback(
    private val callback: ((Boolean) -> Unit)?
) : CalteroApiClient.Callback<JSONObject> {
    override fun onSuccess(result: JSONObject) {
        callback?.invoke(true)
    }

    override fun onError(error: String) {
        callback?.invoke(false)
    }
}
