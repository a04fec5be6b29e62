package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import org.json.JSONObject

/**
 * Passes the created address JSON through on success; exactly one of the two arguments is
 * non-null.
 */
class AddUserAddressCallback(private val callback: (JSONObject?, String?) -> Unit) : CalteroApiClient.Callback<JSONObject> {
    override fun onSuccess(result: JSONObject) {
        callback.invoke(result, null)
    }
    override fun onError(error: String) {
        callback.invoke(null, error)
    }
}
