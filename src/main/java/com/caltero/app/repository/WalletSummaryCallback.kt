package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import org.json.JSONObject

/**
 * Passes the JSON object or the error straight through to the callback.
 */
class WalletSummaryCallback(
    private val callback: (JSONObject?, String?) -> Unit,
) : CalteroApiClient.Callback<JSONObject> {

    override fun onSuccess(result: JSONObject) {
        callback(result, null)
    }

    override fun onError(error: String) {
        callback(null, error)
    }
}
