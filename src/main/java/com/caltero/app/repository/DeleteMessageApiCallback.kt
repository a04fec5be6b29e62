package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import org.json.JSONObject

/**
 * Both outcomes are posted to the main handler, so the callback may touch UI; a null callback
 * silently ignores the result.
 */
class DeleteMessageApiCallback(private val repository: CalteroRepository, private val callback: ((Boolean, String?) -> Unit)?) : CalteroApiClient.Callback<JSONObject> {
    override fun onSuccess(result: JSONObject) {
        repository.mainHandler.post {
            callback?.invoke(true, null)
        }
    }
    override fun onError(error: String) {
        repository.mainHandler.post {
            callback?.invoke(false, error)
        }
    }
}
