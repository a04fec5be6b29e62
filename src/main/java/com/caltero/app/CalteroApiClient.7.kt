package com.caltero.app

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

// Holds the following-list, order, offer, shipping, payment, chat and
// notification requests, each run on the executor and reported back through
// a callback. The members below are declared elsewhere in the class and are
// used here:
//   fun setTokens(access: String, refresh: String)
//   fun setCurrentUsername(value: String)
//   private fun executeHttp(method: String, endpoint: String, jsonBody: String?, auth: Boolean): String
//   private fun <T> postSuccess(callback: Callback<T>, result: T)
//   private fun <T> postError(callback: Callback<T>, error: String)
//   private fun markNotificationReadTask(client: CalteroApiClient, i: Int, callback: Callback<JSONObject>)
class CalteroApiClient {

    /**
     * A single worker thread runs every request in submission order, so one slow call delays all
     * later ones, including token updates from verify2fa.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Results and errors reach this interface only through postSuccess and postError.
     */
    interface Callback<T> {
        fun onSuccess(result: T)
        fun onError(error: String)
    }

    // The endpoint may answer with a plain array or with a paginated object holding "results".
    private fun getFollowingTask(client: CalteroApiClient, userId: Int, callback: Callback<JSONArray>) {
        try {
            val responseText = client.executeHttp("GET", "users/$userId/following/", null, auth = true)
            // Leading whitespace is ignored when choosing the shape, so " [..." still parses as an
            // array.
            val array = if (responseText.trim().startsWith("[")) {
                JSONArray(responseText)
            } else {
                // An object without a "results" array yields an empty list instead of an error.
                JSONObject(responseText).optJSONArray("results") ?: JSONArray()
            }
            client.postSuccess(callback, array)
        } catch (e: Exception) {
            // Every request reports failures the same way: the exception message, or "Unknown
            // error" when it has none. A response that is not valid JSON also ends up here.
            client.postError(callback, e.message ?: "Unknown error")
        }
    }

    fun updateProfile(body: JSONObject, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                // PATCH sends only the fields present in body; whatever keys the caller puts there
                // are forwarded.
                val responseText = executeHttp("PATCH", "users/me/", body.toString(), auth = true)
                postSuccess(callback, JSONObject(responseText))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun verifyPayment(authority: String, status: String, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val body = JSONObject()
                    .put("authority", authority)
                    .put("status", status)
                    .toString()
                // Both values are forwarded unchanged, with no check on the client; the server
                // decides whether the payment succeeded.
                val responseText = executeHttp("POST", "payments/verify/", body, auth = true)
                postSuccess(callback, JSONObject(responseText))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun verify2fa(twofaToken: String, code: String, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val payload = JSONObject()
                    .put("twofa_token", twofaToken)
                    .put("code", code)
                    .toString()
                // auth is false because this call is what obtains the tokens.
                val responseText = executeHttp(
                    method = "POST",
                    endpoint = "auth/2fa/verify/",
                    jsonBody = payload,
                    auth = false
                )
                // Tokens are stored only when "access" is non-empty; a response without it, such
                // as a failed check, still reaches onSuccess unchanged, so callers must inspect
                // the JSON themselves.
                val json = JSONObject(responseText)
                val access = json.optString("access")
                val refresh = json.optString("refresh")
                if (access.isNotEmpty()) {
                    // setTokens runs before the callback is posted, so any request queued from
                    // onSuccess already uses the new tokens.
                    setTokens(access, refresh)
                    val user = json.optJSONObject("user")
                    if (user != null) {
                        // A user object without "username" sets the current username to an empty
                        // string rather than leaving the old value.
                        val usernameValue = user.optString("username", "")
                        setCurrentUsername(usernameValue)
                    }
                }
                postSuccess(callback, json)
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun acceptOrder(orderId: Int, address: String, postalCode: String, contact: String, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val payload = JSONObject()
                    .put("address", address)
                    .put("postal_code", postalCode)
                    .put("contact", contact)
                    .toString()
                val responseText = executeHttp("POST", "orders/$orderId/accept/", payload, auth = true)
                postSuccess(callback, JSONObject(responseText))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun declineOrder(orderId: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                // Bodyless actions send "{}" so the POST carries a valid JSON object;
                // payWithWallet instead passes null.
                val responseText = executeHttp("POST", "orders/$orderId/decline/", "{}", auth = true)
                postSuccess(callback, JSONObject(responseText))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun sendOffer(orderId: Int, price: Int, days: Int, terms: String, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val payload = JSONObject()
                    .put("price", price)
                    .put("days", days)
                    .put("terms", terms)
                    .toString()
                val responseText = executeHttp("POST", "orders/$orderId/counter_offer/", payload, auth = true)
                postSuccess(callback, JSONObject(responseText))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun acceptOffer(orderId: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val responseText = executeHttp("POST", "orders/$orderId/confirm_agreement/", "{}", auth = true)
                postSuccess(callback, JSONObject(responseText))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun startWork(orderId: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                // Starting work is a progress report with a fixed stage "start", 5 percent and a
                // fixed Persian label, posted to the same endpoint as reportProgress.
                val payload = JSONObject()
                    .put("stage", "start")
                    .put("percent", 5)
                    .put("text", "شروع کار")
                    .toString()
                val responseText = executeHttp("POST", "orders/$orderId/progress/", payload, auth = true)
                postSuccess(callback, JSONObject(responseText))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun reportProgress(
        orderId: Int,
        stage: String,
        percent: Int,
        text: String,
        callback: Callback<JSONObject>
    ) {
        executor.execute {
            try {
                val payload = JSONObject()
                    .put("stage", stage)
                    .put("percent", percent)
                    .put("text", text)
                    .toString()
                val responseText = executeHttp("POST", "orders/$orderId/progress/", payload, auth = true)
                postSuccess(callback, JSONObject(responseText))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun markReadyForShipping(orderId: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val responseText = executeHttp(
                    method = "POST",
                    endpoint = "orders/$orderId/mark_ready_for_shipping/",
                    jsonBody = "{}",
                    auth = true
                )
                postSuccess(callback, JSONObject(responseText))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun shipOrder(
        orderId: Int,
        method: String,
        carrier: String,
        trackingCode: String,
        callback: Callback<JSONObject>
    ) {
        executor.execute {
            try {
                // SimpleDateFormat is not thread-safe, so a new one is built per call; Locale.US
                // keeps the digits ASCII whatever the device locale. The date uses the device's
                // default time zone, so near midnight it can differ from the server's day.
                val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                // Example: a shipment created on 5 March 2024 sends "2024-03-05".
                val shipDate = format.format(Date())
                val payload = JSONObject()
                    .put("method", method)
                    .put("carrier", carrier)
                    .put("tracking_code", trackingCode)
                    .put("ship_date", shipDate)
                    .toString()
                val responseText = executeHttp(
                    method = "POST",
                    endpoint = "orders/$orderId/create_shipment/",
                    jsonBody = payload,
                    auth = true
                )
                postSuccess(callback, JSONObject(responseText))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun confirmDelivery(orderId: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                // Delivery confirmation always sends the choice "approved"; revisions and disputes
                // go through their own endpoints.
                val payload = JSONObject()
                    .put("choice", "approved")
                    .toString()
                val responseText = executeHttp(
                    method = "POST",
                    endpoint = "orders/$orderId/confirm_delivery/",
                    jsonBody = payload,
                    auth = true
                )
                postSuccess(callback, JSONObject(responseText))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun requestRevision(orderId: Int, reason: String, description: String, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val payload = JSONObject()
                    .put("reason", reason)
                    .put("description", description)
                    .toString()
                val responseText = executeHttp(
                    method = "POST",
                    endpoint = "orders/$orderId/request_revision/",
                    jsonBody = payload,
                    auth = true
                )
                postSuccess(callback, JSONObject(responseText))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun disputeOrder(orderId: Int, reason: String, description: String, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val payload = JSONObject()
                    .put("reason", reason)
                    .put("description", description)
                    .toString()
                val responseText = executeHttp(
                    method = "POST",
                    endpoint = "orders/$orderId/open_dispute/",
                    jsonBody = payload,
                    auth = true
                )
                postSuccess(callback, JSONObject(responseText))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun initiatePayment(orderId: Int, mobile: Boolean, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                // "kind" is always "initial" here; "mobile" is passed through as a JSON boolean.
                val payload = JSONObject()
                    .put("kind", "initial")
                    .put("mobile", mobile)
                    .toString()
                val responseText = executeHttp("POST", "orders/$orderId/start_payment/", payload, auth = true)
                postSuccess(callback, JSONObject(responseText))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun payWithWallet(orderId: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val responseText = executeHttp(
                    method = "POST",
                    endpoint = "orders/$orderId/pay-wallet/",
                    jsonBody = null,
                    auth = true
                )
                postSuccess(callback, JSONObject(responseText))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun markMessagesRead(roomId: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val responseText = executeHttp(
                    method = "POST",
                    endpoint = "chat-rooms/$roomId/mark_read/",
                    jsonBody = "{}",
                    auth = true
                )
                postSuccess(callback, JSONObject(responseText))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun getUnreadCounts(callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val responseText = executeHttp(
                    method = "GET",
                    endpoint = "chat-rooms/unread_counts/",
                    jsonBody = null,
                    auth = true
                )
                postSuccess(callback, JSONObject(responseText))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun markStoryViewed(storyId: Int) {
        executor.execute {
            try {
                // The response is ignored and every failure is swallowed, so a lost view is never
                // reported and no callback exists.
                executeHttp(
                    method = "POST",
                    endpoint = "stories/$storyId/view/",
                    jsonBody = "{}",
                    auth = true
                )
            } catch (_: Exception) {
                // Best-effort story view tracking.
            }
        }
    }

    fun deleteMessage(messageId: Int, forEveryone: Boolean, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                // Deleting for everyone is a POST to its own action, while deleting only for this
                // user is a DELETE on the message itself.
                val responseText = if (forEveryone) {
                    executeHttp(
                        method = "POST",
                        endpoint = "messages/$messageId/delete_for_everyone/",
                        jsonBody = "{}",
                        auth = true
                    )
                } else {
                    executeHttp(
                        method = "DELETE",
                        endpoint = "messages/$messageId/",
                        jsonBody = null,
                        auth = true
                    )
                }
                // An empty response body, for example from a DELETE with no content, is reported
                // as an empty JSON object so JSONObject never sees "".
                postSuccess(callback, JSONObject(if (responseText.isEmpty()) "{}" else responseText))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun markNotificationRead(notificationId: Int, callback: Callback<JSONObject>) {
        // The work is delegated to markNotificationReadTask, which receives this client
        // explicitly, as getFollowingTask does.
        executor.execute { markNotificationReadTask(this@CalteroApiClient, notificationId, callback) }
    }

}
