package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import org.json.JSONObject

/**
 * Reports only success or failure; the response body is never passed on, so callers see (true,
 * null) or (false, error).
 */
class SubmitOrderProgressCallback(
    private val callback: (Boolean, String?) -> Unit
) : CalteroApiClient.Callback<JSONObject> {
    override fun onSuccess(result: JSONObject) {
        callback(true, null)
    }
    override fun onError(error: String) {
        callback(false, error)
    }
}
