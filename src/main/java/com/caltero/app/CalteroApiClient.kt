package com.caltero.app

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.caltero.app.network.TokenStorage
import java.net.HttpURLConnection
import java.net.URLEncoder
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

class CalteroApiClient private constructor(context: Context) {

    private val appContext = context.applicationContext
    /**
     * Holds the username and user id; tokens are kept in TokenStorage instead.
     */
    private val prefs = context.getSharedPreferences("caltero_native_auth", Context.MODE_PRIVATE)
    private val tokenStorage = TokenStorage.getInstance(context)

    companion object {
        const val BASE_URL = "https://caltero.com/api/"
        private const val CHUNK_SIZE = 2097152L
        private const val TAG = "CalteroApiClient"

        @Volatile
        private var instance: CalteroApiClient? = null
    }

    /**
     * All requests share four threads, so no more than four calls run at once and the rest wait in
     * the queue.
     */
    private val executor: ExecutorService = Executors.newFixedThreadPool(4)
    private val mainHandler = Handler(Looper.getMainLooper())

    // Connections in flight, so cancelActiveRequests can disconnect them
    private val activeConnections = Collections.newSetFromMap(ConcurrentHashMap<HttpURLConnection, Boolean>())

    /**
     * An empty string, not null, means no token, which is what isLoggedIn checks.
     */
    fun getToken(): String = tokenStorage.getAccessToken() ?: ""
    fun getRefreshToken(): String = tokenStorage.getRefreshToken() ?: ""

    fun setTokens(access: String, refresh: String) {
        tokenStorage.saveTokens(access, refresh)
        // Any access or refresh token still held in these prefs is removed once TokenStorage holds
        // the pair, so tokens live in one store only.
        prefs.edit().remove("access_token").remove("refresh_token").apply()
    }

    fun getCurrentUsername(): String = prefs.getString("current_username", "") ?: ""
    fun setCurrentUsername(value: String) {
        prefs.edit().putString("current_username", value).apply()
    }

    fun getCurrentUserId(): Int = prefs.getInt("current_user_id", 0)
    fun setCurrentUserId(value: Int) {
        prefs.edit().putInt("current_user_id", value).apply()
    }

    fun isLoggedIn(): Boolean = getToken().isNotEmpty()

    fun logout() {
        tokenStorage.clear()
        // Clearing the whole prefs file drops the username and user id too, so after logout
        // getCurrentUserId returns 0 and getCurrentUsername returns an empty string.
        prefs.edit().clear().apply()
    }

    fun cancelActiveRequests() {
        Log.d(TAG, "cancelActiveRequests: disconnecting ${activeConnections.size} sockets")
        val iterator = activeConnections.iterator()
        while (iterator.hasNext()) {
            val conn = iterator.next()
            try {
                conn.disconnect()
            } catch (_: Exception) {}
        }
        // A connection added by a worker after the loop passes it but before this clear is dropped
        // from the set without being disconnected.
        activeConnections.clear()
    }

    fun getActiveRequestsCount(): Int = activeConnections.size

    interface Callback<T> {
        fun onSuccess(result: T)
        fun onError(error: String)
    }

    fun sendOtp(phone: String, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val normalized = normalizePhone(phone)
                val body = JSONObject().apply {
                    put("phone", normalized)
                    // The normalized number is sent under both keys, so either field name on the
                    // server side gets it.
                    put("phone_number", normalized)
                    put("purpose", "login")
                }
                // OTP send, verify and register run without the stored token, so they work before
                // login.
                val response = executeHttp("POST", "auth/otp/send/", body.toString(), false)
                postSuccess(callback, JSONObject(response))
            } catch (e: Exception) {
                // Every failure, including a JSON parse error, reaches the callback as onError
                // with the exception message, or "Unknown error" when it has none.
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun verifyOtp(phone: String, code: String, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val normalized = normalizePhone(phone)
                // Spaces and any non-digit characters are dropped, so input like " 12 34 " is sent
                // as "1234".
                val normalizedCode = code.trim().filter { it.isDigit() }
                val body = JSONObject().apply {
                    put("phone", normalized)
                    put("phone_number", normalized)
                    put("code", normalizedCode)
                }
                val response = executeHttp("POST", "auth/otp/verify/", body.toString(), false)
                val obj = JSONObject(response)
                val access = obj.optString("access")
                val refresh = obj.optString("refresh")
                // Tokens and the stored user are written only when the response carries a
                // non-empty access token; otherwise the raw object still reaches onSuccess so the
                // caller can read other fields from it.
                if (access.isNotEmpty()) {
                    setTokens(access, refresh)
                    val user = obj.optJSONObject("user")
                    if (user != null) {
                        setCurrentUsername(user.optString("username", ""))
                        // A user object without an id stores 0, the same value getCurrentUserId
                        // returns when nothing is stored.
                        setCurrentUserId(user.optInt("id", 0))
                    }
                }
                postSuccess(callback, obj)
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun registerWithPhoneOtp(
        registerToken: String,
        username: String,
        businessName: String,
        province: String,
        city: String,
        callback: Callback<JSONObject>
    ) {
        executor.execute {
            try {
                val body = JSONObject().apply {
                    put("register_token", registerToken)
                    put("username", username)
                    put("business_name", businessName)
                    put("first_name", "")
                    put("last_name", "")
                    put("province", province)
                    put("city", city)
                }
                val response = executeHttp("POST", "auth/otp/register/", body.toString(), false)
                val obj = JSONObject(response)
                val access = obj.optString("access")
                val refresh = obj.optString("refresh")
                if (access.isNotEmpty()) {
                    setTokens(access, refresh)
                    val user = obj.optJSONObject("user")
                    if (user != null) {
                        // If the response omits username, the name the caller submitted is stored
                        // instead.
                        setCurrentUsername(user.optString("username", username))
                        setCurrentUserId(user.optInt("id", 0))
                    }
                }
                postSuccess(callback, obj)
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun sendPhoneOtp(phone: String, callback: Callback<JSONObject>) = sendOtp(phone, callback)
    fun verifyPhoneOtp(phone: String, code: String, callback: Callback<JSONObject>) = verifyOtp(phone, code, callback)
    /**
     * This overload takes the same name as the register call above but only verifies the code;
     * fullName is never sent and no register_token is used.
     */
    fun registerWithPhoneOtp(phone: String, code: String, fullName: String, callback: Callback<JSONObject>) = verifyOtp(phone, code, callback)

    fun getUserByUsername(username: String, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                // Encoded so that a username with slashes or spaces stays a single path segment.
                val encoded = URLEncoder.encode(username, "UTF-8")
                val response = executeHttp("GET", "users/by_username/$encoded/", null, true)
                val raw = JSONObject(response)
                postSuccess(callback, flattenProfilePayload(raw))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun getUserById(userId: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val response = executeHttp("GET", "users/$userId/", null, true)
                postSuccess(callback, JSONObject(response))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    private fun resolveUsername(userId: Int): String {
        val response = executeHttp("GET", "users/$userId/", null, true)
        return JSONObject(response).optString("username", "")
    }

    fun followUser(userId: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                // Costs an extra GET per call: the follow endpoint is keyed by username, so the id
                // is first turned into a username.
                val username = resolveUsername(userId)
                // A user whose response has no username is treated as not found and the error text
                // goes to onError.
                if (username.isEmpty()) throw Exception("کاربر یافت نشد")
                val encoded = URLEncoder.encode(username, "UTF-8")
                val response = executeHttp("POST", "users/$encoded/toggle_follow/", "{}", true)
                postSuccess(callback, JSONObject(response))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    /**
     * Posts to the same toggle endpoint as followUser, so the result depends on the current follow
     * state on the server, not on which method was called.
     */
    fun unfollowUser(userId: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val username = resolveUsername(userId)
                if (username.isEmpty()) throw Exception("کاربر یافت نشد")
                val encoded = URLEncoder.encode(username, "UTF-8")
                val response = executeHttp("POST", "users/$encoded/toggle_follow/", "{}", true)
                postSuccess(callback, JSONObject(response))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun getHomeFeed(callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val response = executeHttp("GET", "home/", null, true)
                postSuccess(callback, JSONObject(response))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun getPosts(page: Int, category: String?, callback: Callback<JSONArray>) {
        executor.execute {
            try {
                var path = "posts/?page=$page&page_size=40"
                // No category filter is added when the value is null, empty, or either spelling of
                // "all", so the full list is returned.
                if (!category.isNullOrEmpty() && category != "همه" && category != "all") {
                    path += "&category=${URLEncoder.encode(category, "UTF-8")}"
                }
                val response = executeHttp("GET", path, null, true)
                val trimmed = response.trim()
                // The body may be a bare array or an object; for an object, results, then
                // feed.results, then posts are tried, and an empty array is returned if none is
                // present.
                val postsArray = if (trimmed.startsWith("[")) {
                    JSONArray(trimmed)
                } else {
                    val obj = JSONObject(trimmed)
                    obj.optJSONArray("results") 
                        ?: obj.optJSONObject("feed")?.optJSONArray("results")
                        ?: obj.optJSONArray("posts")
                        ?: JSONArray()
                }
                postSuccess(callback, postsArray)
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun getStories(callback: Callback<JSONArray>) {
        executor.execute {
            try {
                val response = executeHttp("GET", "stories/", null, true)
                val trimmed = response.trim()
                // A bare array is used as is; an object without results yields an empty array
                // rather than an error.
                val storiesArray = if (trimmed.startsWith("[")) {
                    JSONArray(trimmed)
                } else {
                    val obj = JSONObject(trimmed)
                    obj.optJSONArray("results") ?: JSONArray()
                }
                postSuccess(callback, storiesArray)
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun toggleLikePost(postId: Int, callback: Callback<Boolean>) {
        executor.execute {
            try {
                // The response body is ignored; success only means the request did not throw.
                executeHttp("POST", "posts/$postId/like/", "{}", true)
                postSuccess(callback, true)
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun untoggleLikePost(postId: Int, callback: Callback<Boolean>) {
        executor.execute {
            try {
                executeHttp("POST", "posts/$postId/unlike/", "{}", true)
                postSuccess(callback, true)
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun toggleSavePost(postId: Int, callback: Callback<Boolean>) {
        executor.execute {
            try {
                executeHttp("POST", "posts/$postId/save/", "{}", true)
                postSuccess(callback, true)
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun untoggleSavePost(postId: Int, callback: Callback<Boolean>) {
        executor.execute {
            try {
                executeHttp("POST", "posts/$postId/unsave/", "{}", true)
                postSuccess(callback, true)
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun getComments(postId: Int, callback: Callback<JSONArray>) {
        executor.execute {
            try {
                val response = executeHttp("GET", "posts/$postId/comments/", null, true)
                val trimmed = response.trim()
                val commentsArray = if (trimmed.startsWith("[")) {
                    JSONArray(trimmed)
                } else {
                    val obj = JSONObject(trimmed)
                    obj.optJSONArray("results") ?: JSONArray()
                }
                postSuccess(callback, commentsArray)
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

}
