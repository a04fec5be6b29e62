package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import com.caltero.app.models.StoreOrder
import org.json.JSONObject

/**
 * Passes the parsed order, or the network error, to the callback; exactly one of the two values is
 * non-null, unless the parse itself returns null.
 */
class StoreOrderDetailCallback(
    private val callback: (StoreOrder?, String?) -> Unit,
    private val repository: CalteroRepository
) : CalteroApiClient.Callback<JSONObject> {
    override fun onSuccess(result: JSONObject) {
        callback(repository.parseStoreOrderJson(result), null)
    }
    /**
     * The callback runs on the thread that delivered the error, because nothing here posts to the
     * main handler.
     */
    override fun onError(error: String) = callback(null, error)
}
