package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import org.json.JSONObject

/**
 * Reports progress update success as (true, null); the response body is ignored.
 */
class SubmitOrderProgressCallback(
    private val callback: (Boolean, String?) -> Unit
) : CalteroApiClient.Callback<JSONObject> {
    override fun onSuccess(result: JSONObject) { callback(true, null) }
    override fun onError(error: String) { callback(false, error) }
}
