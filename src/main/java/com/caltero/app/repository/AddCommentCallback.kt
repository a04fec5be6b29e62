package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import org.json.JSONObject

/**
 * Adapts the client callback to a success flag; the response body is dropped, and error text is
 * passed only on failure.
 */
class AddCommentCallback(private val callback: (Boolean, String?) -> Unit) : CalteroApiClient.Callback<JSONObject> {
    override fun onSuccess(result: JSONObject) {
        callback.invoke(true, null)
    }
    override fun onError(error: String) {
        callback.invoke(false, error)
    }
}
