package com.caltero.app

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

// Order, approval, shipment, delivery, rating and chat-message requests run on the executor
// and report through a callback.
class CalteroApiClient {
    /**
     * Callbacks are delivered through postSuccess and postError, never directly from the executor
     * body.
     */
    interface Callback<T> {
        fun onSuccess(result: T)
        fun onError(error: String)
    }

    /**
     * A cached pool starts a new thread when none is idle, so many requests at once are not queued
     * behind each other and their callbacks may arrive in any order.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool()

    fun sendFabricToTailor(
        orderId: Int,
        trackingCode: String,
        carrier: String,
        method: String,
        shipDate: String?,
        callback: Callback<JSONObject>
    ) {
        executor.execute {
            try {
                // When shipDate is null, today's date in yyyy-MM-dd from the device clock is sent;
                // Locale.US keeps the digits ASCII on devices set to a locale with other numerals,
                // such as Persian.
                val resolvedShipDate = shipDate ?: SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
                val body = JSONObject().apply { put("tracking_code", trackingCode); put("carrier", carrier); put("method", method); put("ship_date", resolvedShipDate) }.toString()
                val raw = executeHttp("POST", "orders/$orderId/send_fabric/", body, auth = true)
                postSuccess(callback, JSONObject(raw))
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در ثبت ارسال پارچه برای سوزن\u200Cدوز")
            }
        }
    }

    fun requestOrderStageApproval(orderId: Int, kind: String, note: String, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val body = JSONObject().apply {
                    put("kind", kind)
                    put("note", note)
                }.toString()
                val raw = executeHttp("POST", "orders/$orderId/request_approval/", body, auth = true)
                postSuccess(callback, JSONObject(raw))
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در ثبت درخواست تایید مرحله")
            }
        }
    }

    fun decideOrderStageApproval(orderId: Int, approvalId: Int, decision: String, note: String = "", callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val body = JSONObject().apply {
                    put("approval_id", approvalId)
                    put("decision", decision)
                    put("note", note)
                }.toString()
                val raw = executeHttp("POST", "orders/$orderId/decide_approval/", body, auth = true)
                postSuccess(callback, JSONObject(raw))
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در ثبت نظر روی مرحله دوخت")
            }
        }
    }

    fun updateOrderRevisionStatus(orderId: Int, revisionId: Int, status: String, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val body = JSONObject().apply {
                    put("revision_id", revisionId)
                    put("status", status)
                }.toString()
                val raw = executeHttp("POST", "orders/$orderId/update_revision/", body, auth = true)
                postSuccess(callback, JSONObject(raw))
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در بروزرسانی وضعیت اصلاحیه")
            }
        }
    }

    fun updateOrderShipmentStatus(orderId: Int, shipmentId: Int? = null, status: String, location: String = "", description: String = "", callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val body = JSONObject().apply {
                    // Shipment id, location and description are sent only when meaningful: a null,
                    // zero or negative id and blank strings are left out of the body rather than
                    // sent as empty values.
                    if (shipmentId != null && shipmentId > 0) put("shipment_id", shipmentId)
                    put("status", status)
                    if (location.isNotBlank()) put("location", location)
                    if (description.isNotBlank()) put("description", description)
                }.toString()
                val raw = executeHttp("POST", "orders/$orderId/update_shipment_status/", body, auth = true)
                postSuccess(callback, JSONObject(raw))
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در بروزرسانی وضعیت مرسوله")
            }
        }
    }

    fun reportOrderDeliveryIssue(orderId: Int, reason: String, description: String, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val body = JSONObject().apply {
                    put("reason", reason)
                    put("description", description)
                }.toString()
                val raw = executeHttp("POST", "orders/$orderId/report_delivery_issue/", body, auth = true)
                postSuccess(callback, JSONObject(raw))
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در ثبت مشکل تحویل مرسوله")
            }
        }
    }

    fun resolveOrderDeliveryIssue(orderId: Int, note: String, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val body = JSONObject().put("note", note).toString()
                val raw = executeHttp("POST", "orders/$orderId/resolve_delivery_issue/", body, auth = true)
                postSuccess(callback, JSONObject(raw))
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در ثبت رفع مشکل تحویل")
            }
        }
    }

    fun confirmOrderCompletion(orderId: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                // The body is an empty JSON object rather than no body, since the request is a
                // POST.
                val raw = executeHttp("POST", "orders/$orderId/confirm_completion/", "{}", auth = true)
                postSuccess(callback, JSONObject(raw))
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در تایید نهایی و آزادسازی وجه")
            }
        }
    }

    fun getTailorRatings(tailorId: Int, callback: Callback<JSONArray>) {
        executor.execute {
            try {
                val resp = executeHttp("GET", "tailor-ratings/?tailor=$tailorId", null, auth = true)
                val array = when {
                    // The list endpoint may answer with a bare array or with an object holding a
                    // "results" array; an object without "results" yields an empty array instead
                    // of an error.
                    resp.trim().startsWith("[") -> JSONArray(resp)
                    else -> JSONObject(resp).optJSONArray("results") ?: JSONArray()
                }
                postSuccess(callback, array)
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در دریافت نظرات هنرمند")
            }
        }
    }

    fun submitTailorRating(tailorId: Int, score: Int, comment: String, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val payload = JSONObject().apply {
                    put("tailor", tailorId)
                    // Scores outside 1..5 are clamped before sending, so 0 goes out as 1 and 9 as
                    // 5.
                    put("score", score.coerceIn(1, 5))
                    put("comment", comment)
                }
                val resp = executeHttp("POST", "tailor-ratings/", payload.toString(), auth = true)
                postSuccess(callback, JSONObject(resp))
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در ثبت امتیاز هنرمند")
            }
        }
    }

    fun getOrderRatings(orderId: Int? = null, tailorId: Int? = null, callback: Callback<JSONArray>) {
        executor.execute {
            try {
                val params = mutableListOf<String>()
                // Filters are added only for positive ids; with neither given the request has no
                // query string at all.
                if (orderId != null && orderId > 0) params += "order=$orderId"
                if (tailorId != null && tailorId > 0) params += "tailor=$tailorId"
                // With both ids set the query is "?order=12&tailor=7"; with only the tailor it is
                // "?tailor=7".
                val query = if (params.isEmpty()) "" else "?" + params.joinToString("&")
                val resp = executeHttp("GET", "order-ratings/$query", null, auth = true)
                val array = when {
                    resp.trim().startsWith("[") -> JSONArray(resp)
                    else -> JSONObject(resp).optJSONArray("results") ?: JSONArray()
                }
                postSuccess(callback, array)
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در دریافت امتیاز سفارش")
            }
        }
    }

    fun submitOrderRating(orderId: Int, score: Int, comment: String, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val payload = JSONObject().apply {
                    put("order", orderId)
                    // Clamped to 1..5 like tailor ratings, e.g. a score of 6 is sent as 5.
                    put("score", score.coerceIn(1, 5))
                    put("comment", comment)
                }
                val resp = executeHttp("POST", "order-ratings/", payload.toString(), auth = true)
                postSuccess(callback, JSONObject(resp))
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در ثبت امتیاز سفارش")
            }
        }
    }

    fun getMessagesBefore(chatRoomId: Int, beforeId: Int, pageSize: Int = 50, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val raw = executeHttp("GET", "chat-rooms/$chatRoomId/messages/?before_id=$beforeId&page_size=$pageSize", null, auth = true)
                // A bare array answer is wrapped as {"results": [...]}, so callers always receive
                // an object and read the messages under "results" either way.
                val payload = if (raw.trim().startsWith("[")) {
                    JSONObject().put("results", JSONArray(raw))
                } else {
                    JSONObject(raw)
                }
                postSuccess(callback, payload)
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در دریافت پیام\u200Cهای قبلی")
            }
        }
    }

    fun closeSupportTicket(ticketId: Int, callback: Callback<JSONObject>) {
        // Runs on the same executor as the other requests, so the caller returns before the ticket
        // is closed.
        executor.execute { closeSupportTicketTask(ticketId, callback) }
    }
}
