package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import org.json.JSONObject

/**
 * Adapts the API callback to a single lambda; exactly one of the two arguments is non-null.
 */
private class GlobalSearchCallback(
    private val callback: (JSONObject?, String?) -> Unit
) : CalteroApiClient.Callback<JSONObject> {
    override fun onSuccess(result: JSONObject) = callback(result, null)
    override fun onError(error: String) = callback(null, error)
}
