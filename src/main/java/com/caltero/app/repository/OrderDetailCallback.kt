package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import org.json.JSONObject

/**
 * Passes the order JSON through unparsed; exactly one of the object and the error is non-null.
 */
internal class OrderDetailCallback(
    private val callback: (JSONObject?, String?) -> Unit
) : CalteroApiClient.Callback<JSONObject> {
    override fun onSuccess(result: JSONObject) {
        callback(result, null)
    }

    override fun onError(error: String) {
        callback(null, error)
    }
}
