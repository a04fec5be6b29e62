package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import org.json.JSONObject

/**
 * Exactly one argument is non-null: the server response on success, or the error message on
 * failure.
 */
class UploadAvatarCallback(
    private val callback: (JSONObject?, String?) -> Unit
) : CalteroApiClient.Callback<JSONObject> {
    override fun onSuccess(result: JSONObject) { callback(result, null) }
    override fun onError(error: String) { callback(null, error) }
}
