package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import org.json.JSONObject

/**
 * Posts both outcomes to the main handler so the optional callback never runs on the network
 * thread; a null callback makes the post a no-op.
 */
class EditMessageCallback(
    private val repository: CalteroRepository,
    private val callback: ((Boolean, String?) -> Unit)?
) : CalteroApiClient.Callback<JSONObject> {
    override fun onSuccess(result: JSONObject) {
        val safeCallback = callback
        repository.mainHandler.post {
            safeCallback?.invoke(true, null)
        }
    }

    override fun onError(error: String) {
        val safeCallback = callback
        repository.mainHandler.post {
            safeCallback?.invoke(false, error)
        }
    }
}
