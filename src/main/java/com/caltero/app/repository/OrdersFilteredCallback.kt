package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import org.json.JSONArray
import org.json.JSONObject

/**
 * Collects the JSON objects of an order array, skipping elements that are not objects.
 */
class OrdersFilteredCallback(
    private val callback: (List<JSONObject>?, String?) -> Unit,
) : CalteroApiClient.Callback<JSONArray> {

    override fun onSuccess(result: JSONArray) {
        val list = ArrayList<JSONObject>()
        for (i in 0 until result.length()) {
            val obj = result.optJSONObject(i)
            if (obj != null) list.add(obj)
        }
        // An empty array gives an empty list with a null error, never a null list.
        callback(list, null)
    }

    override fun onError(error: String) {
        callback(null, error)
    }
}
