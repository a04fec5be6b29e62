package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import org.json.JSONObject

private class MarkAllNotificationsReadCallback(
    private val callback: (Boolean) -> Unit
) : CalteroApiClient.Callback<JSONObject> {
    /**
     * The error text is dropped, so callers only learn whether the call succeeded.
     */
    override fun onSuccess(result: JSONObject) = callback(true)
    override fun onError(error: String) = callback(false)
}
