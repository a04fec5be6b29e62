package com.caltero.app

import java.io.File
import java.net.URLEncoder
import java.util.concurrent.ExecutorService
import org.json.JSONArray
import org.json.JSONObject

// This file shows part 8 of 13 of the CalteroApiClient class. This part holds the
// API calls for notifications, support tickets, user addresses, avatar and KYC
// uploads, password and device actions, fraud reports, posts, premium plans and
// ads. The members below are declared in other parts and are used here:
//   fun executeMultipart(endpoint: String, params: Map<String, String>?, fieldName: String, file: File, auth: Boolean, extra: Map<String, String>? = null, progress: ((Long, Long) -> Unit)? = null): String
//   private fun executeHttp(method: String, endpoint: String, jsonBody: String?, auth: Boolean): String
//   private fun runCreatePostOrStory(files: List<File>, client: CalteroApiClient, kind: String, caption: String, category: String, acceptsSimilarOrders: Boolean, callback: Callback<JSONObject>, onProgress: (Int) -> Unit)
//   private fun <T> postSuccess(callback: Callback<T>, result: T)
//   private fun <T> postError(callback: Callback<T>, error: String)
class CalteroApiClient(private val executor: ExecutorService) {

    /**
     * Results and errors are handed back through postSuccess and postError rather than called
     * directly from the executor thread.
     */
    interface Callback<T> {
        fun onSuccess(result: T)
        fun onError(error: String)
    }

    /**
     * Every call below follows the same pattern: the request runs on the executor, and any
     * exception, including a JSON parse failure of the response, is turned into onError with the
     * exception message or a fixed fallback text.
     */
    fun markNotificationsReadAll(callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val raw = executeHttp("POST", "notifications/mark_all_read/", "{}", true)
                // An empty response body is treated as an empty object, so a bodyless success
                // still reaches onSuccess instead of failing in the JSONObject parser.
                postSuccess(callback, JSONObject(raw.ifEmpty { "{}" }))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun getTicketDetail(ticketId: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val res = executeHttp("GET", "support-tickets/$ticketId/", null, true)
                postSuccess(callback, JSONObject(res))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun replyToTicket(ticketId: Int, content: String, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val body = JSONObject().put("content", content).toString()
                val res = executeHttp("POST", "support-tickets/$ticketId/reply/", body, true)
                postSuccess(callback, JSONObject(res))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun getUserAddresses(callback: Callback<JSONArray>) {
        executor.execute {
            try {
                val res = executeHttp("GET", "user-addresses/", null, true)
                // The list endpoint may answer either with a bare array or with an object wrapping
                // the array under "results"; both shapes are accepted, and an object without
                // "results" yields an empty array rather than an error.
                val arr = if (res.trim().startsWith("[")) JSONArray(res) else (JSONObject(res).optJSONArray("results") ?: JSONArray())
                postSuccess(callback, arr)
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در دریافت آدرس\u200cها")
            }
        }
    }

    fun addUserAddress(body: JSONObject, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val res = executeHttp("POST", "user-addresses/", body.toString(), true)
                postSuccess(callback, JSONObject(res))
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در ثبت آدرس جدید")
            }
        }
    }

    fun updateUserAddress(addressId: Int, body: JSONObject, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val res = executeHttp("PATCH", "user-addresses/$addressId/", body.toString(), true)
                postSuccess(callback, JSONObject(res))
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در ویرایش آدرس")
            }
        }
    }

    /**
     * Success carries only true; the response body is ignored, so any non-throwing response counts
     * as deleted.
     */
    fun deleteUserAddress(addressId: Int, callback: Callback<Boolean>) {
        executor.execute {
            try {
                executeHttp("DELETE", "user-addresses/$addressId/", null, true)
                postSuccess(callback, true)
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در حذف آدرس")
            }
        }
    }

    fun uploadAvatar(imageFile: File, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                // Uploads the image as the "avatar" part to the same users/me/ endpoint that the
                // password and KYC calls update.
                val res = executeMultipart("users/me/", null, "avatar", imageFile, true)
                postSuccess(callback, JSONObject(res))
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در بارگذاری تصویر پروفایل")
            }
        }
    }

    fun changePassword(oldPass: String, newPass: String, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val body = JSONObject()
                body.put("old_password", oldPass)
                body.put("new_password", newPass)
                // Old and new password travel together in one PATCH to users/me/.
                val res = executeHttp("PATCH", "users/me/", body.toString(), true)
                postSuccess(callback, JSONObject(res))
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در تغییر رمز عبور")
            }
        }
    }

    fun logoutAllDevices(callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val res = executeHttp("POST", "auth/logout-all/", "{}", true)
                // An empty body is read as "{}" so a bodyless success does not fall into the error
                // path.
                postSuccess(callback, JSONObject(res.ifEmpty { "{}" }))
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در خروج از دستگاه\u200cها")
            }
        }
    }

    fun submitKycVerification(nationalCode: String, nationalAddress: String, cardImage: File?, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                // With a card image the fields go as multipart form parts next to the file;
                // without one they go as a JSON PATCH to the same endpoint, so both paths update
                // the same user record.
                val res = if (cardImage != null) {
                    executeMultipart("users/me/", mapOf("national_code" to nationalCode, "national_address" to nationalAddress), "national_card_image", cardImage, true)
                } else {
                    val b = JSONObject()
                    b.put("national_code", nationalCode)
                    b.put("national_address", nationalAddress)
                    executeHttp("PATCH", "users/me/", b.toString(), true)
                }
                postSuccess(callback, JSONObject(res))
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در ارسال مدارک احراز هویت")
            }
        }
    }

    fun submitFraudReport(suspectId: Int, orderId: Int?, title: String, description: String, attachments: List<String>, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val body = JSONObject()
                body.put("suspect_id", suspectId)
                // The order is sent only for a positive id; null, zero and negative values leave
                // the key out entirely rather than sending it.
                if (orderId != null && orderId > 0) body.put("order", orderId)
                body.put("title", title)
                body.put("description", description)
                // The attachment strings are sent as a JSON array; an empty list still sends an
                // empty array.
                body.put("attachments", JSONArray(attachments))
                val res = executeHttp("POST", "fraud-reports/", body.toString(), true)
                postSuccess(callback, JSONObject(res))
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در ثبت گزارش تخلف")
            }
        }
    }

    fun getPostDetail(postId: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val res = executeHttp("GET", "posts/$postId/", null, true)
                postSuccess(callback, JSONObject(res))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun deletePost(postId: Int, callback: Callback<Boolean>) {
        executor.execute {
            try {
                executeHttp("DELETE", "posts/$postId/", null, true)
                postSuccess(callback, true)
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در حذف پست")
            }
        }
    }

    fun getPostBySlug(slug: String, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                // The slug is URL-encoded before it goes into the query string so spaces,
                // non-ASCII letters and reserved characters such as "&" or "=" cannot break the
                // query.
                val res = executeHttp("GET", "posts/by_slug/?slug=${URLEncoder.encode(slug, "UTF-8")}", null, true)
                postSuccess(callback, JSONObject(res))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun getPremiumPlans(callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val res = executeHttp("GET", "premium/plans/", null, true)
                postSuccess(callback, JSONObject(res))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun subscribePremium(planId: String, paymentMethod: String, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val body = JSONObject()
                body.put("plan_id", planId)
                body.put("payment_method", paymentMethod)
                val res = executeHttp("POST", "premium/subscribe/", body.toString(), true)
                postSuccess(callback, JSONObject(res))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun getAdsFeed(callback: Callback<JSONObject>) {
        executor.execute {
            try {
                // The ads feed is fetched without auth, so it works before sign-in.
                val res = executeHttp("GET", "ads/api/feed/", null, false)
                postSuccess(callback, JSONObject(res))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun promoteAd(payload: JSONObject, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val res = executeHttp("POST", "ads/api/promote/", payload.toString(), true)
                postSuccess(callback, JSONObject(res))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    /**
     * Fire-and-forget: there is no callback, and any failure is swallowed so impression counting
     * never surfaces an error to the caller.
     */
    fun recordAdImpressions(adIds: List<Int>) {
        // An empty list returns at once without queueing a task or sending a request.
        if (adIds.isEmpty()) return
        executor.execute {
            try {
                // Sent without auth, matching the unauthenticated feed call.
                executeHttp("POST", "ads/api/impression/", JSONObject().put("ids", JSONArray(adIds)).toString(), false)
            } catch (_: Exception) { }
        }
    }

    /**
     * Thin wrapper: all upload, progress and callback handling happens in runCreatePostOrStory,
     * which runs on the executor thread and receives this client.
     */
    fun createPostOrStory(kind: String, caption: String, category: String, acceptsSimilarOrders: Boolean, files: List<File>, onProgress: (Int) -> Unit, callback: Callback<JSONObject>) {
        executor.execute {
            runCreatePostOrStory(files, this, kind, caption, category, acceptsSimilarOrders, callback, onProgress)
        }
    }
}
