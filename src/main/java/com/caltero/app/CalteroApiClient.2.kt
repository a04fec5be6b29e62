package com.caltero.app

import java.net.URLEncoder
import java.util.concurrent.ExecutorService
import org.json.JSONObject

/**
 * Every request runs on the supplied executor; results and failures reach the caller only through
 * postSuccess or postError, never as a return value or a thrown exception.
 */
class CalteroApiClient(private val executor: ExecutorService) {

    interface Callback<T> {
        fun onSuccess(result: T)
        fun onError(error: String)
    }

    fun addComment(postId: Int, text: String, callback: Callback<JSONObject>) {
        // Any exception, including a parse failure on the response, is reported as its message, or
        // "Unknown error" when the message is null.
        executor.execute { try { val body = org.json.JSONObject().apply { put("post", postId); put("text", text) }; val resp = executeHttp("POST", "comments/", body.toString(), true); postSuccess(callback, org.json.JSONObject(resp)) } catch (e: Exception) { postError(callback, e.message ?: "Unknown error") } }
    }

    fun getTailors(city: String? = null, query: String? = null, callback: Callback<org.json.JSONArray>) {
        // City and query go into the URL unencoded, unlike globalSearch, and each is followed by
        // "&", so city "a" with query "b" gives "tailors/?city=a&q=b&". The response may be a bare
        // array or an object whose "results" holds the array; a missing "results" yields an empty
        // array rather than an error.
        executor.execute { try { val endpoint = "tailors/"; val params = StringBuilder(); if (!city.isNullOrEmpty()) { params.append("city=").append(city).append("&") }; if (!query.isNullOrEmpty()) { params.append("q=").append(query).append("&") }; val fullUrl = if (params.isNotEmpty()) "$endpoint?$params" else endpoint; val resp = executeHttp("GET", fullUrl, null, true); val arr = if (resp.trim().startsWith("[")) org.json.JSONArray(resp) else { val obj = org.json.JSONObject(resp); obj.optJSONArray("results") ?: org.json.JSONArray() }; postSuccess(callback, arr) } catch (e: Exception) { postError(callback, e.message ?: "Unknown error") } }
    }

    fun globalSearch(query: String, callback: Callback<JSONObject>) {
        // The query is URL-encoded as UTF-8 so spaces, "&" and non-Latin text stay inside the q
        // parameter.
        executor.execute { try { val encoded = java.net.URLEncoder.encode(query, "UTF-8"); val resp = executeHttp("GET", "search/?q=$encoded", null, true); postSuccess(callback, org.json.JSONObject(resp)) } catch (e: Exception) { postError(callback, e.message ?: "Unknown error") } }
    }

    fun getProfileDetail(username: String, callback: Callback<JSONObject>) {
        // The username is encoded because it becomes a path segment; a "/" in it would otherwise
        // change the route.
        executor.execute { try { val resp = executeHttp("GET", "users/by_username/${URLEncoder.encode(username, "UTF-8")}/", null, true); postSuccess(callback, flattenProfilePayload(JSONObject(resp))) } catch (e: Exception) { postError(callback, e.message ?: "Unknown error") } }
    }

    /**
     * The nested "user" fields are copied onto the top level so callers can read one flat object;
     * keys already present on the root win and are not overwritten. Without a "user" object the
     * root is returned as is.
     */
    private fun flattenProfilePayload(root: JSONObject): JSONObject {
        val userObj = root.optJSONObject("user") ?: return root
        val keys = userObj.keys()
        while (keys.hasNext()) { val key = keys.next(); if (!root.has(key)) root.put(key, userObj.get(key)) }
        return root
    }

    fun followToggle(username: String, callback: Callback<JSONObject>) {
        // An empty JSON object is sent as the body because the POST carries no fields.
        executor.execute { try { val resp = executeHttp("POST", "users/${URLEncoder.encode(username, "UTF-8")}/toggle_follow/", "{}", true); postSuccess(callback, org.json.JSONObject(resp)) } catch (e: Exception) { postError(callback, e.message ?: "Unknown error") } }
    }

    fun getWalletSummary(callback: Callback<org.json.JSONObject>) {
        executor.execute { try { val resp = executeHttp("GET", "wallet/summary/", null, true); postSuccess(callback, org.json.JSONObject(resp)) } catch (e: Exception) { postError(callback, e.message ?: "Unknown error") } }
    }

    fun getHomeSuper(page: Int, category: String?, callback: Callback<org.json.JSONObject>) {
        // The category equal to "همه" is treated like no category, so the filter is left off and
        // the server returns every category.
        executor.execute { try { var endpoint = "home/super/?page=$page"; if (!category.isNullOrEmpty() && category != "همه") { endpoint += "&category=$category" }; val resp = executeHttp("GET", endpoint, null, true); postSuccess(callback, org.json.JSONObject(resp)) } catch (e: Exception) { postError(callback, e.message ?: "Unknown error") } }
    }

    fun getChatFull(callback: Callback<org.json.JSONObject>) {
        executor.execute { try { val resp = executeHttp("GET", "chat/full/", null, true); postSuccess(callback, org.json.JSONObject(resp)) } catch (e: Exception) { postError(callback, e.message ?: "Unknown error") } }
    }

    fun getBootstrapV2(callback: Callback<org.json.JSONObject>) {
        executor.execute { try { val resp = executeHttp("GET", "app/bootstrap/v2/", null, true); postSuccess(callback, org.json.JSONObject(resp)) } catch (e: Exception) { postError(callback, e.message ?: "Unknown error") } }
    }

    fun createOrder(orderData: JSONObject, callback: Callback<JSONObject>) {
        executor.execute { try { val resp = executeHttp("POST", "orders/", orderData.toString(), true); postSuccess(callback, JSONObject(resp)) } catch (e: Exception) { postError(callback, e.message ?: "Unknown error") } }
    }

    fun getOrders(callback: Callback<org.json.JSONArray>) {
        // A list body may come back either as a plain JSON array or wrapped in an object with
        // "results"; both shapes are accepted, and anything else raises a parse error that reaches
        // onError.
        executor.execute { try { val resp = executeHttp("GET", "orders/", null, true); val arr = if (resp.trim().startsWith("[")) org.json.JSONArray(resp) else org.json.JSONObject(resp).optJSONArray("results") ?: org.json.JSONArray(); postSuccess(callback, arr) } catch (e: Exception) { postError(callback, e.message ?: "Unknown error") } }
    }

    fun getOrderDetail(orderId: Int, callback: Callback<JSONObject>) {
        executor.execute { try { val resp = executeHttp("GET", "orders/$orderId/", null, true); postSuccess(callback, JSONObject(resp)) } catch (e: Exception) { postError(callback, e.message ?: "Unknown error") } }
    }

    fun getOrdersFiltered(role: String?=null, status: String?=null, callback: Callback<org.json.JSONArray>) {
        // Blank role or status values are skipped entirely, so with neither set the request is
        // just "orders/" with no "?".
        executor.execute { try { val params = mutableListOf<String>(); if(!role.isNullOrBlank()) params.add("role=$role"); if(!status.isNullOrBlank()) params.add("status=$status"); val query = if(params.isNotEmpty()) "?"+params.joinToString("&") else ""; val resp = executeHttp("GET", "orders/"+query, null, true); val arr = if(resp.trim().startsWith("[")) org.json.JSONArray(resp) else org.json.JSONObject(resp).optJSONArray("results") ?: org.json.JSONArray(); postSuccess(callback, arr) } catch (e: Exception) { postError(callback, e.message ?: "Unknown error") } }
    }

    fun getStoreOrders(asSeller: Boolean, status: String? = null, callback: Callback<org.json.JSONArray>) {
        executor.execute {
            try {
                val params = mutableListOf<String>().apply {
                    // When asSeller is false no "as" parameter is sent at all, leaving the
                    // server's default view.
                    if (asSeller) add("as=seller")
                    if (!status.isNullOrBlank()) add("status=$status")
                }
                val query = if (params.isNotEmpty()) "?" + params.joinToString("&") else ""
                val resp = executeHttp("GET", "store-orders/$query", null, true)
                val arr = if (resp.trim().startsWith("[")) org.json.JSONArray(resp) else org.json.JSONObject(resp).optJSONArray("results") ?: org.json.JSONArray()
                postSuccess(callback, arr)
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun updateStoreOrderStatus(orderId: Int, newStatus: String, trackingCode: String? = null, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val body = JSONObject().apply {
                    put("status", newStatus)
                    // tracking_code is sent only when non-blank; a blank code leaves the field
                    // absent rather than sending an empty string.
                    if (!trackingCode.isNullOrBlank()) put("tracking_code", trackingCode)
                }
                val resp = executeHttp("POST", "store-orders/$orderId/update_status/", body.toString(), true)
                postSuccess(callback, JSONObject(resp))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun cancelStoreOrder(orderId: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val resp = executeHttp("POST", "store-orders/$orderId/cancel/", "{}", true)
                postSuccess(callback, JSONObject(resp))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun deleteProduct(productId: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val resp = executeHttp("DELETE", "products/$productId/", null, true)
                // A DELETE may return an empty body, which JSONObject would reject, so a blank
                // response is replaced by {"status":"deleted"} to keep onSuccess getting an
                // object.
                postSuccess(callback, if (resp.isNotBlank()) JSONObject(resp) else JSONObject().put("status", "deleted"))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun orderCustomProduct(productId: Int, title: String? = null, description: String? = null, suggestedDays: Int = 7, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val body = JSONObject().apply {
                    if (!title.isNullOrBlank()) put("title", title)
                    if (!description.isNullOrBlank()) put("description", description)
                    // suggested_days is always sent, defaulting to 7, while title and description
                    // are omitted when blank.
                    put("suggested_days", suggestedDays)
                }
                val resp = executeHttp("POST", "products/$productId/order/", body.toString(), true)
                postSuccess(callback, JSONObject(resp))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    // ── Products (Store listing) ──────────────────────────────────────
    fun getMyProducts(callback: Callback<org.json.JSONArray>) {
        executor.execute {
            try {
                val resp = executeHttp("GET", "products/?mine=1", null, true)
                val arr = if (resp.trim().startsWith("[")) org.json.JSONArray(resp) else org.json.JSONObject(resp).optJSONArray("results") ?: org.json.JSONArray()
                postSuccess(callback, arr)
            } catch (e: Exception) { postError(callback, e.message ?: "Unknown error") }
        }
    }

    fun createStoreProduct(title: String, price: Int, category: String, stock: Int, description: String, callback: Callback<JSONObject>) {
        executor.execute {
            `createStoreProduct$lambda$42`(this, callback, title, price, category, stock, description)
        }
    }

}
