package com.caltero.app

import java.net.URLEncoder
import java.util.concurrent.ExecutorService
import org.json.JSONArray
import org.json.JSONObject

// This file shows part of the CalteroApiClient class: a set of asynchronous request methods for comments,
// stories, uploads, tailors and orders, each running its HTTP call on the executor and reporting the result
// through a callback. The members used here that are declared in other parts of the class:
//   private fun executeHttp(method: String, endpoint: String, jsonBody: String?, auth: Boolean): String
//   fun sendFabricToTailor(orderId: Int, trackingCode: String, carrier: String, method: String, shipDate: String?, callback: Callback<JSONObject>)
//   private fun <T> postSuccess(callback: Callback<T>, result: T)
//   private fun <T> postError(callback: Callback<T>, error: String)
class CalteroApiClient(
    private val executor: ExecutorService
) {
    interface Callback<T> {
        fun onSuccess(result: T)
        fun onError(error: String)
    }

    /**
     * Like every method in this file, the HTTP call runs on the executor and the outcome goes to
     * the callback through postSuccess or postError. An exception without a message falls back to
     * a fixed Persian error text.
     */
    fun likeComment(commentId: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val body = executeHttp("POST", "comments/$commentId/like/", "{}", true)
                // An empty response body is replaced with a local status object so the JSONObject
                // constructor does not throw and the caller still gets a success.
                postSuccess(callback, JSONObject(body.ifEmpty { "{\"status\":\"liked\"}" }))
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در پسندیدن دیدگاه")
            }
        }
    }

    fun deleteComment(commentId: Int, callback: Callback<Boolean>) {
        executor.execute {
            try {
                executeHttp("DELETE", "comments/$commentId/", null, true)
                // The response body is ignored, so any call to executeHttp that does not throw
                // counts as a successful delete.
                postSuccess(callback, true)
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در حذف دیدگاه")
            }
        }
    }

    fun getCommentReplies(commentId: Int, callback: Callback<JSONArray>) {
        executor.execute {
            try {
                val body = executeHttp("GET", "comments/$commentId/replies/", null, true)
                // The replies endpoint may return either a bare JSON array or a paginated object;
                // an object without "results" yields an empty array rather than an error.
                val replies = if (body.trim().startsWith("[")) {
                    JSONArray(body)
                } else {
                    JSONObject(body).optJSONArray("results") ?: JSONArray()
                }
                postSuccess(callback, replies)
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در دریافت پاسخ‌ها")
            }
        }
    }

    fun getStoriesFiltered(followingOnly: Boolean = false, authorId: Int? = null, callback: Callback<JSONArray>) {
        executor.execute {
            try {
                val params = mutableListOf<String>()
                if (followingOnly) params += "following=1"
                // Zero or negative author ids are left out of the query, so they behave the same
                // as no author filter.
                if (authorId != null && authorId > 0) params += "author=$authorId"
                val suffix = if (params.isNotEmpty()) "?" + params.joinToString("&") else ""
                val body = executeHttp("GET", "stories/$suffix", null, true)
                val stories = if (body.trim().startsWith("[")) {
                    JSONArray(body)
                } else {
                    JSONObject(body).optJSONArray("results") ?: JSONArray()
                }
                postSuccess(callback, stories)
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در دریافت استوری‌ها")
            }
        }
    }

    fun deleteStory(storyId: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                // Deletion is sent as a POST to a dedicated path with an empty JSON object as the
                // body, not as an HTTP DELETE.
                val body = executeHttp("POST", "stories/$storyId/delete/", "{}", true)
                postSuccess(callback, JSONObject(body.ifEmpty { "{\"status\":\"deleted\"}" }))
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در حذف استوری")
            }
        }
    }

    fun reportStory(storyId: Int, reportType: String, description: String, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val payload = JSONObject().apply {
                    put("report_type", reportType)
                    put("description", description)
                }
                val body = executeHttp("POST", "stories/$storyId/report/", payload.toString(), true)
                postSuccess(callback, JSONObject(body.ifEmpty { "{\"status\":\"reported\"}" }))
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در گزارش استوری")
            }
        }
    }

    /**
     * The callback is optional; with null, both the result and any failure are dropped silently,
     * so a discard can run in the background with nobody waiting on it.
     */
    fun discardUpload(uploadId: String, callback: Callback<JSONObject>? = null) {
        executor.execute {
            try {
                val payload = JSONObject().put("upload_id", uploadId).toString()
                val body = executeHttp("POST", "uploads/discard/", payload, true)
                callback?.let { postSuccess(it, JSONObject(body.ifEmpty { "{\"discarded\":true}" })) }
            } catch (e: Exception) {
                callback?.let { postError(it, e.message ?: "خطا در لغو آپلود") }
            }
        }
    }

    fun getOpenOrders(category: String? = null, city: String? = null, callback: Callback<JSONArray>) {
        executor.execute {
            try {
                val params = mutableListOf<String>()
                // Category and city are URL-encoded because they may hold non-ASCII text or
                // reserved characters such as '&' and '='. Blank values are left out entirely.
                if (!category.isNullOrBlank()) params += "category=${URLEncoder.encode(category, "UTF-8")}"
                if (!city.isNullOrBlank()) params += "city=${URLEncoder.encode(city, "UTF-8")}"
                
                val endpoint = if (params.isEmpty()) "orders/open_orders/" else "orders/open_orders/?${params.joinToString("&")}"
                val body = executeHttp("GET", endpoint, null, true)
                // A leading '[' is detected after trimming, so whitespace before the array does
                // not push the body onto the object branch.
                val orders = if (body.trim().startsWith("[")) {
                    JSONArray(body)
                } else {
                    JSONObject(body).optJSONArray("results") ?: JSONArray()
                }
                postSuccess(callback, orders)
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در دریافت سفارشات آزاد")
            }
        }
    }

    /**
     * Only price and days are always sent; each optional text field is trimmed and sent only when
     * it is not blank, so an empty string and an omitted argument produce the same payload.
     */
    fun volunteerForOpenOrder(orderId: Int, price: Int, days: Int, terms: String = "", address: String = "", postalCode: String = "", contact: String = "", callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val payload = JSONObject().apply {
                    put("price", price)
                    put("days", days)
                    if (terms.isNotBlank()) put("terms", terms.trim())
                    if (address.isNotBlank()) put("address", address.trim())
                    if (postalCode.isNotBlank()) put("postal_code", postalCode.trim())
                    if (contact.isNotBlank()) put("contact", contact.trim())
                }
                val body = executeHttp("POST", "orders/$orderId/volunteer/", payload.toString(), true)
                // There is no empty-body fallback here, so an empty or non-object response throws
                // and reaches the caller through onError.
                postSuccess(callback, JSONObject(body))
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در ثبت پیشنهاد همکاری روی سفارش آزاد")
            }
        }
    }

    /**
     * This overload passes an empty string for every optional field, so none of them is sent.
     */
    fun volunteerForOpenOrder(orderId: Int, price: Int, days: Int, callback: Callback<JSONObject>) {
        volunteerForOpenOrder(orderId, price, days, "", "", "", "", callback)
    }

    /**
     * The caller's JSONObject is sent as the PATCH body unchanged; its keys are not checked here.
     */
    fun updateOrderRequest(orderId: Int, body: JSONObject, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val result = executeHttp("PATCH", "orders/$orderId/update_request/", body.toString(), true)
                postSuccess(callback, JSONObject(result))
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در ویرایش اطلاعات سفارش")
            }
        }
    }

    fun confirmOrderAgreement(orderId: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val result = executeHttp("POST", "orders/$orderId/confirm_agreement/", "{}", true)
                postSuccess(callback, JSONObject(result))
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در تایید توافق‌نامه سفارش")
            }
        }
    }

    fun getOrderTypes(callback: Callback<JSONArray>) {
        executor.execute {
            try {
                val body = executeHttp("GET", "order-types/", null, true)
                val types = if (body.trim().startsWith("[")) {
                    JSONArray(body)
                } else {
                    JSONObject(body).optJSONArray("results") ?: JSONArray()
                }
                postSuccess(callback, types)
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در دریافت انواع سفارش تخصصی")
            }
        }
    }

    fun getTailorsAdvanced(city: String? = null, query: String? = null, verifiedOnly: Boolean = false, nearby: Boolean = false, lat: Double? = null, lng: Double? = null, callback: Callback<JSONArray>) {
        executor.execute {
            try {
                val params = mutableListOf<String>()
                if (!city.isNullOrBlank()) params += "city=${URLEncoder.encode(city, "UTF-8")}"
                if (!query.isNullOrBlank()) params += "q=${URLEncoder.encode(query, "UTF-8")}"
                if (verifiedOnly) params += "verified=1"
                if (nearby) params += "nearby=1"
                // Coordinates are added as the default Double string form, unencoded, and each one
                // is sent independently of the other and of the nearby flag. For example, lat 35.7
                // with no lng gives "tailors/?lat=35.7".
                if (lat != null) params += "lat=$lat"
                if (lng != null) params += "lng=$lng"
                
                // With no filters, no '?' is appended. Otherwise parameters are joined by '&' in a
                // fixed order, e.g. "tailors/?city=...&verified=1&nearby=1".
                val endpoint = if (params.isEmpty()) "tailors/" else "tailors/?${params.joinToString("&")}"
                val body = executeHttp("GET", endpoint, null, true)
                val tailors = if (body.trim().startsWith("[")) {
                    JSONArray(body)
                } else {
                    JSONObject(body).optJSONArray("results") ?: JSONArray()
                }
                postSuccess(callback, tailors)
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در دریافت لیست سوزن‌دوزان")
            }
        }
    }
}
