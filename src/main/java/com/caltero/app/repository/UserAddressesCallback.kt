package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import org.json.JSONArray

/**
 * Adapts the API callback to a single lambda; exactly one of the two arguments is non-null.
 */
private class UserAddressesCallback(
    private val callback: (JSONArray?, String?) -> Unit
) : CalteroApiClient.Callback<JSONArray> {
    override fun onSuccess(result: JSONArray) = callback(result, null)
    override fun onError(error: String) = callback(null, error)
}
