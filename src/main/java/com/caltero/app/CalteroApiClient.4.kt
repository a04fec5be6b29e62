package com.caltero.app

import java.io.File
import java.net.URLEncoder
import java.util.concurrent.ExecutorService
import org.json.JSONArray
import org.json.JSONObject

// This file shows part 4 of 13 of CalteroApiClient: the executor-based calls for chat rooms,
// messages, delta sync, OTA checks, products and app configuration, each reporting through a callback.
// Members used here but declared in other parts:
//   fun executeMultipart(endpoint: String, fields: Map<String, String>, fileField: String, file: File?, auth: Boolean, ...): String
//     (two further trailing parameters with defaults)
//   private fun executeHttp(method: String, endpoint: String, jsonBody: String?, auth: Boolean): String
//   private fun <T> postSuccess(callback: Callback<T>, result: T)
//   private fun <T> postError(callback: Callback<T>, error: String)
class CalteroApiClient(private val executor: ExecutorService) {
    /**
     * Results are delivered through postSuccess and postError rather than directly from the
     * executor thread. Each request reports exactly one of the two.
     */
    interface Callback<T> {
        fun onSuccess(result: T)
        fun onError(error: String)
    }

    /**
     * Cursor-based sync of notifications, messages and orders. Integer cursors are always sent,
     * while the two order cursors are optional strings.
     */
    fun getSyncDelta(
        notificationsAfter: Int,
        messagesAfter: Int,
        ordersAfter: String?,
        storeOrdersAfter: String?,
        callback: Callback<JSONObject>
    ) {
        executor.execute {
            try {
                // Negative cursors are sent as 0; order cursors are only added when present
                val endpoint = StringBuilder("sync/?notifications_after=")
                endpoint.append(notificationsAfter.coerceAtLeast(0))
                endpoint.append("&messages_after=").append(messagesAfter.coerceAtLeast(0))
                if (!ordersAfter.isNullOrBlank()) {
                    // Order cursors are free-form strings, so they are form-encoded to keep
                    // characters such as "&" or "+" from breaking the query.
                    endpoint.append("&orders_after=").append(URLEncoder.encode(ordersAfter, "UTF-8"))
                }
                if (!storeOrdersAfter.isNullOrBlank()) {
                    endpoint.append("&store_orders_after=").append(URLEncoder.encode(storeOrdersAfter, "UTF-8"))
                }
                val response = executeHttp("GET", endpoint.toString(), null, auth = true)
                postSuccess(callback, JSONObject(response))
            } catch (e: Exception) {
                // When the exception has no message, a fixed sync-specific fallback text is
                // reported instead of "Unknown error".
                postError(
                    callback,
                    e.message ?: "\u062e\u0637\u0627 \u062f\u0631 \u0647\u0645\u06af\u0627\u0645\u200c\u0633\u0627\u0632\u06cc"
                )
            }
        }
    }

    fun getAppConfig(callback: Callback<JSONObject>) {
        executor.execute {
            try {
                // Config and OTA checks are requested without auth, so they work before sign-in.
                val response = executeHttp("GET", "app/config/", null, auth = false)
                postSuccess(callback, JSONObject(response))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun checkOta(versionCode: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                // Version code is an Int, so it needs no URL encoding.
                val response = executeHttp("GET", "app/ota/check/?version_code=$versionCode", null, auth = false)
                postSuccess(callback, JSONObject(response))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun getChatRooms(callback: Callback<JSONArray>) {
        executor.execute {
            try {
                // If the combined chat endpoint fails for any reason, not only when it is missing,
                // the plain room list is requested instead. An error from this second call is the
                // one reported.
                val response = try {
                    executeHttp("GET", "chat/full/", null, auth = true)
                } catch (_: Exception) {
                    executeHttp("GET", "chat-rooms/", null, auth = true)
                }
                // The server may return either a bare array or a paginated object. Only the
                // leading "[" decides which, and an object without "results" yields an empty list
                // rather than an error.
                val rooms = if (response.trim().startsWith("[")) {
                    JSONArray(response)
                } else {
                    val json = JSONObject(response)
                    json.optJSONArray("results") ?: JSONArray()
                }
                postSuccess(callback, rooms)
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun getMessages(chatRoomId: Int, callback: Callback<JSONArray>) {
        executor.execute {
            try {
                // Only the first page of up to 100 messages is fetched. Any paging fields in an
                // object response are dropped, because only "results" is kept.
                val response = executeHttp("GET", "chat-rooms/$chatRoomId/messages/?page_size=100", null, auth = true)
                val messages = if (response.trim().startsWith("[")) {
                    JSONArray(response)
                } else {
                    val json = JSONObject(response)
                    json.optJSONArray("results") ?: JSONArray()
                }
                postSuccess(callback, messages)
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun getMessagesFull(chatRoomId: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val response = executeHttp("GET", "chat-rooms/$chatRoomId/messages/?page_size=100", null, auth = true)
                // Wraps a bare array as {"results": [...]} so callers always read one shape. A
                // paginated object is passed through whole, so its paging fields remain available.
                val json = if (response.trim().startsWith("[")) {
                    JSONObject().put("results", JSONArray(response))
                } else {
                    JSONObject(response)
                }
                postSuccess(callback, json)
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun getMessagesDelta(chatRoomId: Int, afterId: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val response = executeHttp(
                    "GET",
                    "chat-rooms/$chatRoomId/messages/?after_id=$afterId",
                    null,
                    auth = true
                )
                // Same normalisation as getMessagesFull, so delta and full loads can be merged by
                // the same caller code.
                val json = if (response.trim().startsWith("[")) {
                    JSONObject().put("results", JSONArray(response))
                } else {
                    JSONObject(response)
                }
                postSuccess(callback, json)
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun openChatRoom(userId: Int, username: String, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val body = JSONObject()
                // Zero or negative ids and empty usernames are omitted. With neither given, an
                // empty object is posted and the server decides the outcome.
                if (userId > 0) body.put("user_id", userId)
                if (username.isNotEmpty()) body.put("username", username)
                val response = executeHttp("POST", "chat-rooms/open/", body.toString(), auth = true)
                postSuccess(callback, JSONObject(response))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    /**
     * The callback is optional. When it is null, both success and failure are silently ignored,
     * which suits fire-and-forget read receipts.
     */
    fun markChatRead(chatRoomId: Int, callback: Callback<JSONObject>? = null) {
        executor.execute {
            try {
                // An empty JSON object is sent instead of no body, so the POST always carries a
                // JSON payload.
                val response = executeHttp("POST", "chat-rooms/$chatRoomId/mark_read/", "{}", auth = true)
                val json = JSONObject(response)
                callback?.let { postSuccess(it, json) }
            } catch (e: Exception) {
                callback?.let { postError(it, e.message ?: "Unknown error") }
            }
        }
    }

    fun markChatDelivered(chatRoomId: Int, callback: Callback<JSONObject>? = null) {
        executor.execute {
            try {
                val response = executeHttp("POST", "chat-rooms/$chatRoomId/mark_delivered/", "{}", auth = true)
                val json = JSONObject(response)
                callback?.let { postSuccess(it, json) }
            } catch (e: Exception) {
                callback?.let { postError(it, e.message ?: "Unknown error") }
            }
        }
    }

    fun deleteChatRoom(chatRoomId: Int, forBoth: Boolean, callback: Callback<JSONObject>? = null) {
        executor.execute {
            try {
                val body = JSONObject().apply { put("for_both", forBoth) }
                val response = executeHttp("POST", "chat-rooms/$chatRoomId/delete_room/", body.toString(), auth = true)
                callback?.let { postSuccess(it, JSONObject(response)) }
            } catch (e: Exception) {
                callback?.let { postError(it, e.message ?: "Unknown error") }
            }
        }
    }

    /**
     * The same for_both flag is applied to every room in roomIds. The action string is passed
     * through unchecked.
     */
    fun batchChatAction(
        action: String,
        roomIds: List<Int>,
        forBoth: Boolean = false,
        callback: Callback<JSONObject>? = null
    ) {
        executor.execute {
            try {
                val body = JSONObject().apply {
                    put("action", action)
                    // The list is converted to a JSON array of ints. An empty list is still sent
                    // as [].
                    put("room_ids", JSONArray(roomIds))
                    put("for_both", forBoth)
                }
                val response = executeHttp("POST", "chat-rooms/batch_action/", body.toString(), auth = true)
                callback?.let { postSuccess(it, JSONObject(response)) }
            } catch (e: Exception) {
                callback?.let { postError(it, e.message ?: "Unknown error") }
            }
        }
    }

    fun sendMessage(
        chatRoomId: Int,
        text: String,
        clientUuid: String? = null,
        replyToId: Int? = null,
        callback: Callback<JSONObject>
    ) {
        executor.execute {
            try {
                val json = JSONObject().apply {
                    put("chat_room", chatRoomId)
                    put("text", text)
                    if (!clientUuid.isNullOrBlank()) put("client_uuid", clientUuid)
                    // Only a positive id is sent as reply_to. Zero or a negative value means "not
                    // a reply".
                    if (replyToId != null && replyToId > 0) put("reply_to", replyToId)
                }
                val response = executeHttp("POST", "messages/", json.toString(), auth = true)
                postSuccess(callback, JSONObject(response))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    /**
     * Convenience overload that sends no client_uuid and no reply. It keeps callers that are not
     * written in Kotlin off the default parameters.
     */
    fun sendMessage(chatRoomId: Int, text: String, callback: Callback<JSONObject>) {
        sendMessage(chatRoomId, text, null, null, callback)
    }

    fun sendMessageWithFile(
        chatRoomId: Int,
        text: String?,
        file: File?,
        clientUuid: String? = null,
        replyToId: Int? = null,
        callback: Callback<JSONObject>
    ) {
        executor.execute {
            try {
                val fields = hashMapOf<String, String>()
                fields["chat_room"] = chatRoomId.toString()
                // Unlike sendMessage, text is dropped only when null or empty, so whitespace-only
                // text is still sent.
                if (!text.isNullOrEmpty()) fields["text"] = text
                if (!clientUuid.isNullOrBlank()) fields["client_uuid"] = clientUuid
                if (replyToId != null && replyToId > 0) fields["reply_to"] = replyToId.toString()
                // The file may be null, in which case the request carries only the form fields.
                // Authentication is passed positionally as true.
                val response = executeMultipart("messages/", fields, "file", file, true)
                postSuccess(callback, JSONObject(response))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    /**
     * Same convenience overload for attachments, with no client_uuid and no reply.
     */
    fun sendMessageWithFile(chatRoomId: Int, text: String?, file: File?, callback: Callback<JSONObject>) {
        sendMessageWithFile(chatRoomId, text, file, null, null, callback)
    }

    /**
     * PATCH sends only the text field, so other message fields are left as the server has them.
     */
    fun editMessage(messageId: Int, newText: String, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val json = JSONObject().apply { put("text", newText) }
                val response = executeHttp("PATCH", "messages/$messageId/", json.toString(), auth = true)
                postSuccess(callback, JSONObject(response))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun deleteMessageForMe(messageId: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val response = executeHttp("DELETE", "messages/$messageId/", null, auth = true)
                // An empty or unparsable body still counts as a successful delete
                val json = if (response.isBlank()) {
                    JSONObject().put("success", true)
                } else {
                    try {
                        JSONObject(response)
                    } catch (_: Exception) {
                        JSONObject().put("success", true)
                    }
                }
                postSuccess(callback, json)
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun deleteMessageForEveryone(messageId: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                // Posted with no body at all, unlike the read and delivered receipts, which send
                // "{}".
                val response = executeHttp("POST", "messages/$messageId/delete_for_everyone/", null, auth = true)
                postSuccess(callback, JSONObject(response))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun getProducts(callback: Callback<JSONArray>) {
        executor.execute {
            try {
                val response = executeHttp("GET", "products/", null, auth = true)
                val products = if (response.trim().startsWith("[")) {
                    JSONArray(response)
                } else {
                    // Same array-or-paginated handling as the chat lists. A missing "results" key
                    // yields an empty product list.
                    JSONObject(response).optJSONArray("results") ?: JSONArray()
                }
                postSuccess(callback, products)
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

}
