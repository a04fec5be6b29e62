package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import org.json.JSONObject

private class RequestWithdrawCallback(
    private val callback: (Boolean, String?) -> Unit
) : CalteroApiClient.Callback<JSONObject> {
    /**
     * The response body is ignored; success is reported as true with a null error.
     */
    override fun onSuccess(result: JSONObject) = callback(true, null)
    override fun onError(error: String) = callback(false, error)
}
