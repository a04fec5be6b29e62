package com.caltero.app

import android.os.Handler
import java.io.File
import java.util.concurrent.ExecutorService
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

class CalteroApiClient(
    private val executor: ExecutorService,
    private val mainHandler: Handler
) {
    interface Callback<T> {
        fun onSuccess(result: T)
        fun onError(error: String)
    }

// Posts upload progress (1..96) to the main thread only when the percentage changes.
internal fun reportSmoothProgress(
    bytesSent: Ref.LongRef,
    totalBytes: Long,
    lastReported: Ref.IntRef,
    client: CalteroApiClient,
    onProgress: (Int) -> Unit,
    currentBytes: Long
) {
    // Adds the bytes already sent to the current chunk and scales to 96, clamped to 1..96 so the
    // bar never reads 0 or finishes here. For example, 500 of 1000 bytes gives 48. totalBytes must
    // be non-zero, or the long division throws.
    val percent = ((bytesSent.element + currentBytes) * 96 / totalBytes).toInt().coerceIn(1, 96)
    // Skipping repeated percentages keeps the main thread from getting one post per chunk when
    // many chunks round to the same value.
    if (percent != lastReported.element) {
        lastReported.element = percent
        client.mainHandler.post {
            onProgress(percent)
        }
    }
}

fun sendHeartbeat(callback: Callback<JSONObject>? = null) {
    executor.execute {
        try {
            val emptyObj = "{}"
            val resBody = executeHttp("POST", "users/heartbeat/", emptyObj, auth = true)
            // The callback is optional, so a heartbeat with no listener still runs and its
            // failures are dropped silently.
            if (callback != null) {
                // An empty reply body is parsed as "{}", because JSONObject throws on an empty
                // string and the heartbeat would otherwise report an error.
                postSuccess(callback, JSONObject(resBody.ifEmpty { emptyObj }))
            }
        } catch (e: Exception) {
            if (callback != null) {
                postError(callback, e.message ?: "Heartbeat error")
            }
        }
    }
}

fun requestPhoneChangeOtp(newPhone: String, callback: Callback<JSONObject>) {
    executor.execute {
        try {
            val clean = normalizePhone(newPhone)
            val body = JSONObject().put("phone_number", clean).toString()
            val response = executeHttp("POST", "users/change_phone/", body, auth = true)
            postSuccess(callback, JSONObject(response))
        } catch (e: Exception) {
            postError(callback, e.message ?: "خطا در ارسال کد تغییر شماره")
        }
    }
}

fun verifyPhoneChangeOtp(newPhone: String, code: String, callback: Callback<JSONObject>) {
    executor.execute {
        try {
            val clean = normalizePhone(newPhone)
            // Only digits are sent, so spaces or separators typed or pasted into the code do not
            // reach the server.
            val cleanCode = code.trim().filter { ch -> ch.isDigit() }
            val body = JSONObject()
                .put("phone", clean)
                .put("code", cleanCode)
                .toString()
            val response = executeHttp("POST", "users/verify_phone/", body, auth = true)
            postSuccess(callback, JSONObject(response))
        } catch (e: Exception) {
            postError(callback, e.message ?: "خطا در تایید شماره جدید")
        }
    }
}

fun requestDeleteAccountOtp(callback: Callback<JSONObject>) {
    executor.execute {
        try {
            val response = executeHttp("POST", "users/request_delete_account/", "{}", auth = true)
            postSuccess(callback, JSONObject(response))
        } catch (e: Exception) {
            postError(callback, e.message ?: "خطا در ارسال کد حذف حساب")
        }
    }
}

fun confirmDeleteAccount(code: String, reason: String = "", callback: Callback<JSONObject>) {
    executor.execute {
        try {
            // Only the digits of the code are kept, the same as when verifying a phone change.
            val cleanCode = code.trim().filter { ch -> ch.isDigit() }
            val body = JSONObject().put("code", cleanCode)
            // "reason" is left out entirely when it is blank, so the server never sees an empty
            // string.
            if (reason.isNotBlank()) body.put("reason", reason.trim())
            val response = executeHttp("POST", "users/delete_account/", body.toString(), auth = true)
            // An empty reply after deletion is turned into a detail message so the callback still
            // gets a JSONObject instead of a parse error.
            postSuccess(callback, JSONObject(response.ifEmpty { "{\"detail\":\"حساب حذف شد\"}" }))
        } catch (e: Exception) {
            postError(callback, e.message ?: "خطا در حذف حساب کاربری")
        }
    }
}

/**
 * Two-argument form for callers that give no reason. It sends an empty reason, so no "reason" key
 * is written.
 */
fun confirmDeleteAccount(code: String, callback: Callback<JSONObject>) {
    confirmDeleteAccount(code, "", callback)
}

fun getSuggestedUsers(callback: Callback<JSONArray>) {
    executor.execute {
        try {
            val endpoint = "users/?suggested=1"
            val response = executeHttp("GET", endpoint, null, auth = true)
            // The endpoint may answer with either a bare array or an object holding "results".
            // Either form is accepted, and an object without "results" yields an empty array
            // rather than an error.
            val jsonArray = if (response.trim().startsWith("[")) {
                JSONArray(response)
            } else {
                JSONObject(response).optJSONArray("results") ?: JSONArray()
            }
            postSuccess(callback, jsonArray)
        } catch (e: Exception) {
            postError(callback, e.message ?: "خطا در دریافت پیشنهادها")
        }
    }
}

fun getVerifiedUsers(search: String? = null, callback: Callback<JSONArray>) {
    executor.execute {
        try {
            val endpoint = if (search.isNullOrBlank()) {
                "users/?verified=1"
            } else {
                "users/?verified=1&search=${java.net.URLEncoder.encode(search, "UTF-8")}"
            }
            val response = executeHttp("GET", endpoint, null, auth = true)
            // Accepts both a bare array and an object with a "results" array, the same as
            // getSuggestedUsers.
            val jsonArray = if (response.trim().startsWith("[")) {
                JSONArray(response)
            } else {
                JSONObject(response).optJSONArray("results") ?: JSONArray()
            }
            postSuccess(callback, jsonArray)
        } catch (e: Exception) {
            postError(callback, e.message ?: "خطا در دریافت کاربران تاییدشده")
        }
    }
}

fun getVerificationRequestStatus(callback: Callback<JSONObject>) {
    executor.execute {
        try {
            val response = executeHttp("GET", "verification/request/", null, auth = true)
            postSuccess(callback, JSONObject(response))
        } catch (e: Exception) {
            postError(callback, e.message ?: "خطا در دریافت وضعیت احراز هویت تخصصی")
        }
    }
}

fun submitVerificationRequest(
    fields: Map<String, String>,
    commitmentSelfie: File?,
    nationalCardFront: File?,
    callback: Callback<JSONObject>
) {
    executor.execute {
        try {
            val extra = mutableMapOf<String, File>()
            // A front card file that is missing on disk is left out of the upload instead of
            // failing the request.
            if (nationalCardFront != null && nationalCardFront.exists()) {
                extra["national_card_front"] = nationalCardFront
            }
            val response = executeMultipart(
                endpoint = "verification/request/",
                fields = fields,
                fileField = "commitment_selfie",
                file = commitmentSelfie,
                auth = true,
                extraFiles = extra
            )
            postSuccess(callback, JSONObject(response))
        } catch (e: Exception) {
            postError(callback, e.message ?: "خطا در ثبت درخواست احراز هویت تخصصی")
        }
    }
}

fun submitVerificationRequest(
    fields: Map<String, String>,
    filesMap: Map<String, File>,
    callback: Callback<JSONObject>
) {
    executor.execute {
        try {
            // The commitment_selfie entry goes in the main file slot. Every other entry goes in as
            // an extra file part under its own key.
            val commitmentFile = filesMap["commitment_selfie"]
            val extra = mutableMapOf<String, File>()
            filesMap.forEach { (key, file) ->
                if (key != "commitment_selfie") extra[key] = file
            }
            val response = executeMultipart(
                endpoint = "verification/request/",
                fields = fields,
                fileField = "commitment_selfie",
                file = commitmentFile,
                auth = true,
                extraFiles = extra
            )
            postSuccess(callback, JSONObject(response))
        } catch (e: Exception) {
            postError(callback, e.message ?: "خطا در ثبت درخواست احراز هویت تخصصی")
        }
    }
}

fun getDiscoverPosts(page: Int = 1, pageSize: Int = 18, seed: String? = null, excludeIds: List<Int>? = null, callback: Callback<JSONObject>) {
    executor.execute {
        try {
            // seed and exclude are added only when given. exclude is a comma-joined id list, such
            // as 3,7,12.
            val qs = StringBuilder("posts/discover/?page=$page&page_size=$pageSize")
            if (!seed.isNullOrBlank()) {
                qs.append("&seed=").append(java.net.URLEncoder.encode(seed, "UTF-8"))
            }
            if (!excludeIds.isNullOrEmpty()) {
                qs.append("&exclude=").append(excludeIds.joinToString(","))
            }
            val resBody = executeHttp("GET", qs.toString(), null, auth = true)
            postSuccess(callback, JSONObject(resBody))
        } catch (e: Exception) {
            postError(callback, e.message ?: "خطا در دریافت اکسپلور هوشمند")
        }
    }
}

fun updatePost(
    postId: Int,
    caption: String? = null,
    category: String? = null,
    acceptsSimilarOrders: Boolean? = null,
    callback: Callback<JSONObject>
) {
    executor.execute {
        try {
            // Only non-null arguments are written, so the PATCH changes just those fields. With
            // every argument null the body is "{}".
            val body = JSONObject()
            if (caption != null) body.put("caption", caption)
            if (category != null) body.put("category", category)
            if (acceptsSimilarOrders != null) body.put("accepts_similar_orders", acceptsSimilarOrders)
            val resBody = executeHttp("PATCH", "posts/$postId/", body.toString(), auth = true)
            postSuccess(callback, JSONObject(resBody))
        } catch (e: Exception) {
            postError(callback, e.message ?: "خطا در ویرایش پست")
        }
    }
}

fun addCommentReply(postId: Int, parentCommentId: Int, text: String, callback: Callback<JSONObject>) {
    executor.execute {
        try {
            val body = JSONObject()
            body.put("post", postId)
            // Setting "parent" makes this comment a reply to parentCommentId under the same post.
            body.put("parent", parentCommentId)
            body.put("text", text)
            val resBody = executeHttp("POST", "comments/", body.toString(), auth = true)
            postSuccess(callback, JSONObject(resBody))
        } catch (e: Exception) {
            postError(callback, e.message ?: "خطا در ارسال پاسخ دیدگاه")
        }
    }
}

fun getCommentReplies(commentId: Int, callback: Callback<JSONArray>) {
    executor.execute {
        // Runs on the executor so the reply loading stays off the calling thread.
        loadCommentReplies(commentId, callback)
    }
}
}
