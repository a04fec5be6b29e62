package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import org.json.JSONObject

/**
 * Adapts the API callback to a pair: exactly one of result or error is non-null.
 */
class FetchTailorDashboardCallback(private val callback: (JSONObject?, String?) -> Unit) : CalteroApiClient.Callback<JSONObject> {
        override fun onSuccess(result: JSONObject) { callback(result, null) }
        override fun onError(error: String) { callback(null, error) }
    }
