package com.caltero.app

import java.util.concurrent.ExecutorService
import org.json.JSONArray
import org.json.JSONObject

class CalteroApiClient {
    interface Callback<T> {
        fun onSuccess(result: T)
        fun onError(error: String)
    }

    private val executor: ExecutorService

    /**
     * Runs on the calling thread, unlike the public methods, so it must be invoked from a
     * background thread; results still go through postSuccess or postError on the given client.
     */
    private fun createStoreProductLambda(client: CalteroApiClient, callback: Callback<JSONObject>, title: String, price: Int, category: String, stock: Int, description: String) {
        try {
            val body = JSONObject().apply {
                put("title", title)
                put("price", price)
                put("category", category)
                put("stock", stock)
                put("description", description)
            }
            // The body is sent with Int price, while createProduct sends a Long, so both produce
            // the same JSON number for values within Int range.
            val resp = client.executeHttp("POST", "products/", body.toString(), auth = true)
            // A non-object response makes JSONObject throw, which is reported through postError
            // like a network failure.
            client.postSuccess(callback, JSONObject(resp))
        } catch (e: Exception) { client.postError(callback, e.message ?: "Unknown error") }
    }

/**
 * Every public request runs on the executor, and the callback receives either postSuccess or
 * postError exactly once, never both.
 */
fun acceptOrder(orderId: Int, finalPrice: Int, finalDays: Int, address: String, postalCode: String, contact: String, terms: String? = null, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val body = JSONObject().apply {
                    put("final_price", finalPrice)
                    put("final_days", finalDays)
                    put("address", address)
                    put("postal_code", postalCode)
                    put("contact", contact)
                    // agreement_terms is left out entirely when terms is null, empty or
                    // whitespace, so the server never receives a blank value for it.
                    if (!terms.isNullOrBlank()) put("agreement_terms", terms)
                }
                // This shares the accept endpoint with acceptOrderWithDetails but also sends
                // final_price and final_days.
                val responseStr = executeHttp("POST", "orders/$orderId/accept/", body.toString(), auth = true)
                postSuccess(callback, JSONObject(responseStr))
            } catch (e: Exception) { postError(callback, e.message ?: "Unknown error") }
        }
    }

    fun requestOrderInfo(orderId: Int, note: String, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val body = JSONObject().apply { put("note", note) }
                val responseStr = executeHttp("POST", "orders/$orderId/request_info/", body.toString(), auth = true)
                postSuccess(callback, JSONObject(responseStr))
            } catch (e: Exception) { postError(callback, e.message ?: "Unknown error") }
        }
    }

    fun payOrderWallet(orderId: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                // An empty JSON object is sent as the body because the POST carries no fields.
                val responseStr = executeHttp("POST", "orders/$orderId/pay-wallet/", "{}", auth = true)
                postSuccess(callback, JSONObject(responseStr))
            } catch (e: Exception) { postError(callback, e.message ?: "Unknown error") }
        }
    }

    fun getOrderMessages(orderId: Int, callback: Callback<JSONArray>) {
        executor.execute {
            try {
                // The order id is placed into the query string directly; being an Int, it needs no
                // escaping.
                val httpResp = executeHttp("GET", "order-messages/?order=$orderId", null, auth = true)
                // A bare JSON array is used as is; otherwise the list is taken from a "results"
                // field, and an object without that field yields an empty array rather than an
                // error.
                val jsonArray = if (httpResp.trim().startsWith("[")) JSONArray(httpResp) else JSONObject(httpResp).optJSONArray("results") ?: JSONArray()
                postSuccess(callback, jsonArray)
            } catch (e: Exception) { postError(callback, e.message ?: "Unknown error") }
        }
    }

    fun sendOrderMessage(orderId: Int, text: String, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val body = JSONObject().apply { put("order", orderId); put("text", text) }
                val httpResp = executeHttp("POST", "order-messages/", body.toString(), auth = true)
                postSuccess(callback, JSONObject(httpResp))
            } catch (e: Exception) { postError(callback, e.message ?: "Unknown error") }
        }
    }

    // GET notifications/full/ - falls back to notifications/ if the first request fails.
    fun getNotificationsFull(kind: String = "all", callback: Callback<JSONArray>) {
        executor.execute {
            try {
                // kind is inserted into the URL unencoded, so values with spaces, "&" or "#"
                // change the query.
                val httpResp = executeHttp("GET", "notifications/full/?kind=$kind", null, auth = true)
                val jsonArray = if (httpResp.trim().startsWith("[")) JSONArray(httpResp) else JSONObject(httpResp).optJSONArray("results") ?: JSONArray()
                postSuccess(callback, jsonArray)
            } catch (e: Exception) {
                // Any failure of the full request, including a parse error on its body, triggers
                // one retry against notifications/; the kind filter is not sent on the retry.
                try {
                    val fallbackResp = executeHttp("GET", "notifications/", null, auth = true)
                    val jsonArray = if (fallbackResp.trim().startsWith("[")) JSONArray(fallbackResp) else JSONObject(fallbackResp).optJSONArray("results") ?: JSONArray()
                    postSuccess(callback, jsonArray)
                } catch (e2: Exception) { postError(callback, e.message ?: "Error loading notifications") }
            }
        }
    }

    fun markAllNotificationsRead(callback: Callback<JSONObject>) {
        executor.execute {
            try {
                // A POST to the same path as the notification list marks all notifications read;
                // the body is an empty JSON object.
                val httpResp = executeHttp("POST", "notifications/full/", "{}", auth = true)
                postSuccess(callback, JSONObject(httpResp))
            } catch (e: Exception) { postError(callback, e.message ?: "Error marking notifications read") }
        }
    }

 // GET tailor/dashboard/
    fun getTailorDashboard(callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val httpResp = executeHttp("GET", "tailor/dashboard/", null, auth = true)
                postSuccess(callback, JSONObject(httpResp))
            } catch (e: Exception) { postError(callback, e.message ?: "Error loading tailor dashboard") }
        }
    }

    // GET workbench/?tab=<tab>
    fun getWorkbench(tab: String = "tailoring", callback: Callback<JSONObject>) {
        executor.execute {
            try {
                // tab is inserted into the URL unencoded, as with kind in getNotificationsFull.
                val httpResp = executeHttp("GET", "workbench/?tab=$tab", null, auth = true)
                postSuccess(callback, JSONObject(httpResp))
            } catch (e: Exception) { postError(callback, e.message ?: "Error loading workbench") }
        }
    }

    // POST orders/<id>/progress/ - sends a progress update.
        fun submitOrderProgress(
            orderId: Int,
            stage: String,
            percent: Int,
            text: String,
            currentStage: String? = null,
            callback: Callback<JSONObject>
    ) {
        executor.execute {
            try {
                val body = JSONObject().apply {
                            put("stage", stage)
                    put("percent", percent)
                            put("text", text)
                            // current_stage is sent only when non-blank; null or whitespace omits
                            // the key rather than sending an empty string.
                            if (!currentStage.isNullOrBlank()) put("current_stage", currentStage)
                }
                            val httpResp = executeHttp("POST", "orders/$orderId/progress/", body.toString(), auth = true)
                            postSuccess(callback, JSONObject(httpResp))
            } catch (e: Exception) { postError(callback, e.message ?: "Error submitting order progress") }
        }
    }

    // POST orders/<id>/counter_offer/ - proposes a new price and number of days.
    fun counterOfferOrder(orderId: Int, price: Int, days: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val body = JSONObject().apply {
                    put("price", price)
                    put("days", days)
                }
                val responseStr = executeHttp("POST", "orders/$orderId/counter_offer/", body.toString(), auth = true)
                postSuccess(callback, JSONObject(responseStr))
            } catch (e: Exception) { postError(callback, e.message ?: "Error sending counter offer") }
        }
    }

    // GET store-orders/?as=seller - orders where the user is seller.
    fun getMySellerStoreOrders(callback: Callback<JSONArray>) {
        executor.execute {
            try {
                // Only one page of up to 100 orders is requested; any further pages are not
                // fetched.
                val httpResp = executeHttp("GET", "store-orders/?as=seller&page_size=100", null, auth = true)
                val jsonArray = if (httpResp.trim().startsWith("[")) JSONArray(httpResp) else JSONObject(httpResp).optJSONArray("results") ?: JSONArray()
                postSuccess(callback, jsonArray)
            } catch (e: Exception) { postError(callback, e.message ?: "Error loading store orders") }
        }
    }

    // POST orders/<id>/accept/ - sends address, postal code and contact.
    fun acceptOrderWithDetails(orderId: Int, address: String, postalCode: String, contact: String, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val body = JSONObject().apply {
                    put("address", address)
                    put("postal_code", postalCode)
                    put("contact", contact)
                }
                // Only address, postal code and contact are sent here; final price and days are
                // not included.
                val responseStr = executeHttp("POST", "orders/$orderId/accept/", body.toString(), auth = true)
                postSuccess(callback, JSONObject(responseStr))
            } catch (e: Exception) { postError(callback, e.message ?: "Error accepting order") }
        }
    }

    // POST products/ - create a new product.
    fun createProduct(title: String, price: Long, category: String, stock: Int, description: String, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val body = JSONObject().apply {
                    put("title", title); put("price", price); put("category", category)
                    put("stock", stock); put("description", description)
                }
                val responseStr = executeHttp("POST", "products/", body.toString(), auth = true)
                postSuccess(callback, JSONObject(responseStr))
            } catch (e: Exception) { postError(callback, e.message ?: "Error creating product") }
        }
    }

    // PATCH products/<id>/ - sets is_active on a product.
    fun updateProductActive(productId: Int, isActive: Boolean, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val body = JSONObject().apply { put("is_active", isActive) }
                val responseStr = executeHttp("PATCH", "products/$productId/", body.toString(), auth = true)
                postSuccess(callback, JSONObject(responseStr))
            } catch (e: Exception) { postError(callback, e.message ?: "Error updating product") }
        }
    }

    // POST orders/<id>/confirm_fabric_received/
    fun confirmFabricReceived(orderId: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val responseStr = executeHttp("POST", "orders/$orderId/confirm_fabric_received/", "{}", auth = true)
                postSuccess(callback, JSONObject(responseStr))
            } catch (e: Exception) { postError(callback, e.message ?: "Error confirming fabric receipt") }
        }
    }

    // POST push/register/ - registers the push token.
    // The callback is optional; without it the result is ignored.
    fun registerPushToken(token: String, platform: String = "android", callback: Callback<JSONObject>? = null) {
        executor.execute {
            try {
                val body = JSONObject().apply { put("token", token); put("platform", platform) }
                val responseStr = executeHttp("POST", "push/register/", body.toString(), auth = true)
                // With no callback, the response is neither parsed nor delivered, so a malformed
                // body goes unnoticed as well.
                callback?.let { postSuccess(it, JSONObject(responseStr)) }
            } catch (e: Exception) {
                // Without a callback, a failed registration is silently dropped.
                callback?.let { postError(it, e.message ?: "Error registering push token") }
            }
        }
    }

    /**
     * Passing a callback positionally after the token alone resolves here and fixes the platform
     * to "android".
     */
    fun registerPushToken(token: String, callback: Callback<JSONObject>) {
        registerPushToken(token, "android", callback)
    }

    fun getSyncDelta(notificationsAfter: Int, messagesAfter: Int, ordersAfter: String?, storeOrdersAfter: String?, callback: Callback<JSONObject>) {
        // The work is delegated to getSyncDeltaLambda on the executor; null timestamps for orders
        // and store orders are passed through unchanged.
        executor.execute { getSyncDeltaLambda(notificationsAfter, messagesAfter, ordersAfter, storeOrdersAfter, this, callback) }
    }

}
