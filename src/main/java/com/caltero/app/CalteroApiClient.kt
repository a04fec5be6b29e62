package com.caltero.app

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.caltero.app.network.TokenStorage
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.jvm.JvmStatic
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.text.Charsets
import org.json.JSONArray
import org.json.JSONObject

class CalteroApiClient private constructor(context: Context) {

    private val appContext = context.applicationContext
    /**
     * Held only so older tokens left here can be removed; the tokens and the signed-in username and
     * user id are kept in TokenStorage, the store core.ApiClient writes.
     */
    private val prefs = context.getSharedPreferences("caltero_native_auth", Context.MODE_PRIVATE)
    private val tokenStorage = TokenStorage.getInstance(context)
    // JSON, multipart and token-refresh calls all go to this base (the api_base_url setting).
    private val baseUrl = appContext.getString(R.string.api_base_url)

    companion object {
        const val BASE_URL = "https://caltero.com/api/"
        private const val CHUNK_SIZE = 2097152L
        private const val TAG = "CalteroApiClient"

        @Volatile
        private var instance: CalteroApiClient? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): CalteroApiClient {
            if (instance == null) {
                // The application context is kept instead of the caller's context, so the
                // singleton does not hold on to an Activity.
                instance = CalteroApiClient(context.applicationContext)
            }
            return instance!!
        }

        fun normalizePhone(raw: String): String {
            val persianNums = mapOf(
                '۰' to '0', '۱' to '1', '۲' to '2', '۳' to '3', '۴' to '4',
                '۵' to '5', '۶' to '6', '۷' to '7', '۸' to '8', '۹' to '9',
                '٠' to '0', '١' to '1', '٢' to '2', '٣' to '3', '٤' to '4',
                '٥' to '5', '٦' to '6', '٧' to '7', '٨' to '8', '٩' to '9'
            )
            val converted = raw.map { persianNums[it] ?: it }.joinToString("")
            // This runs after the digit conversion, so Persian and Arabic-Indic digits survive.
            // Spaces, dashes and brackets are dropped, and '+' is kept so the international
            // prefixes below can match.
            val cleaned = converted.filter { it.isDigit() || it == '+' }
            return when {
                cleaned.startsWith("+98") -> "0" + cleaned.removePrefix("+98")
                cleaned.startsWith("0098") -> "0" + cleaned.removePrefix("0098")
                // Only a bare "98" with at least 12 digits counts as the country code, so a short
                // local number that happens to start with 98 is left as it is.
                cleaned.startsWith("98") && cleaned.length >= 12 -> "0" + cleaned.removePrefix("98")
                // A 10-digit number starting with 9 gets the domestic trunk 0, for example
                // 9121234567 becomes 09121234567.
                cleaned.startsWith("9") && cleaned.length == 10 -> "0$cleaned"
                else -> cleaned
            }
        }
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

    fun getCurrentUsername(): String = tokenStorage.getUsername()
    fun setCurrentUsername(value: String) {
        tokenStorage.saveUsername(value)
    }

    fun getCurrentUserId(): Int = tokenStorage.getUserId()

    // Property forms of the two getters above, as the Compose screens and the repository read them.
    val currentUsername: String @JvmName("currentUsernameValue") get() = getCurrentUsername()
    val currentUserId: Int @JvmName("currentUserIdValue") get() = getCurrentUserId()
    fun setCurrentUserId(value: Int) {
        // The shared session needs the user id too, so core.ApiClient counts this sign-in.
        tokenStorage.saveUserId(value)
    }

    fun isLoggedIn(): Boolean = getToken().isNotEmpty()

    fun logout() {
        tokenStorage.clear()
        // TokenStorage.clear drops the username and user id too, so after logout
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
            createStoreProductLambda(this, callback, title, price, category, stock, description)
        }
    }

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

    fun createStoreOrder(orderData: JSONObject, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val response = executeHttp("POST", "store-orders/", orderData.toString(), auth = true)
                postSuccess(callback, JSONObject(response))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    // checkout سبد فروشگاه — اول /api/store/checkout/ ، بک‌آپ /api/store-orders/
    fun checkoutStoreCart(orderData: JSONObject, callback: Callback<JSONObject>) {
        executor.execute {
            // The response comes from the checkout endpoint when it succeeds, otherwise from
            // store-orders. Only the second failure's message reaches the callback, so the first
            // error is discarded.
            var response: String
            try {
                response = executeHttp("POST", "store/checkout/", orderData.toString(), auth = true)
            } catch (e1: Exception) {
                try {
                    response = executeHttp("POST", "store-orders/", orderData.toString(), auth = true)
                } catch (e2: Exception) {
                    postError(callback, e2.message ?: "خطا در ثبت سفارش فروشگاه")
                    return@execute
                }
            }
            // Parsing is kept apart from the request attempts so that a malformed success body is
            // reported as an error and does not trigger the fallback endpoint.
            try {
                postSuccess(callback, JSONObject(response))
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در ثبت سفارش فروشگاه")
            }
        }
    }

    fun analyzePattern(payload: JSONObject, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                // Authorization is attached only when a user is logged in, so this call also works
                // anonymously.
                val response = executeHttp("POST", "pattern/analyze/", payload.toString(), auth = isLoggedIn())
                postSuccess(callback, JSONObject(response))
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در تحلیل الگو")
            }
        }
    }

    fun getWalletTransactions(callback: Callback<JSONArray>) {
        executor.execute {
            try {
                val response = executeHttp("GET", "wallet-transactions/", null, auth = true)
                // The endpoint may return either a bare array or a paginated object. In the object
                // case only "results" is used, and a missing key yields an empty array.
                val parsed = if (response.trim().startsWith("[")) {
                    JSONArray(response)
                } else {
                    JSONObject(response).optJSONArray("results") ?: JSONArray()
                }
                postSuccess(callback, parsed)
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun getSupportTickets(callback: Callback<JSONArray>) {
        executor.execute {
            try {
                val response = executeHttp("GET", "support-tickets/", null, auth = true)
                val parsed = if (response.trim().startsWith("[")) {
                    JSONArray(response)
                } else {
                    JSONObject(response).optJSONArray("results") ?: JSONArray()
                }
                postSuccess(callback, parsed)
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun createTicket(title: String, content: String, category: String, priority: String, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val payload = JSONObject().apply {
                    put("title", title)
                    put("content", content)
                    put("category", category)
                    put("priority", priority)
                }
                val response = executeHttp("POST", "support-tickets/", payload.toString(), auth = true)
                postSuccess(callback, JSONObject(response))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun getNotifications(callback: Callback<JSONArray>) {
        executor.execute {
            try {
                // Only unread notifications are requested.
                val response = executeHttp("GET", "notifications/?unread=true", null, auth = true)
                val parsed = if (response.trim().startsWith("[")) {
                    JSONArray(response)
                } else {
                    JSONObject(response).optJSONArray("results") ?: JSONArray()
                }
                postSuccess(callback, parsed)
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun getCurrentUserProfile(callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val response = executeHttp("GET", "users/me/", null, auth = true)
                postSuccess(callback, JSONObject(response))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    /**
     * This is an alias that issues the same users/me/ request.
     */
    fun getUserProfile(callback: Callback<JSONObject>) {
        this.getCurrentUserProfile(callback)
    }

    fun chargeWallet(amountRial: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val payload = JSONObject().apply {
                    put("amount", amountRial)
                    // The "mobile" flag is sent with every charge request from this client.
                    put("mobile", true)
                }
                val response = executeHttp("POST", "wallet-transactions/charge/", payload.toString(), auth = true)
                postSuccess(callback, JSONObject(response))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun getWalletTransactionsSummary(callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val response = executeHttp("GET", "wallet-transactions/summary/", null, auth = true)
                postSuccess(callback, JSONObject(response))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    /**
     * The amount is a Long here but an Int in chargeWallet, so withdrawals accept values above the
     * Int range.
     */
    fun withdrawWallet(amountRial: Long, holderName: String, cardNumber: String, sheba: String, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val payload = JSONObject().apply {
                    put("amount", amountRial)
                    put("holder_name", holderName)
                    put("card_number", cardNumber)
                    put("sheba", sheba)
                }
                val response = executeHttp("POST", "wallet-transactions/withdraw/", payload.toString(), auth = true)
                postSuccess(callback, JSONObject(response))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    @Throws(Exception::class)
    private fun executeMultipart(
        endpoint: String,
        params: Map<String, String>?,
        fileFieldName: String?,
        file: File?,
        auth: Boolean,
        extraFiles: Map<String, File>? = null,
        onByteProgress: ((Long, Long) -> Unit)? = null
    ): String {
        // The boundary embeds the current time in milliseconds so the parts of one request are
        // delimited by a marker unlikely to appear in field values or file bytes.
        val boundary = "===CalteroFormBoundary${System.currentTimeMillis()}==="
        val urlString = baseUrl + endpoint
        val url = URL(urlString)

        val urlConnection = url.openConnection() as HttpURLConnection
        // Connections are registered while in flight so that other code holding the set can reach
        // requests that are still open.
        activeConnections.add(urlConnection)
        try {
            urlConnection.requestMethod = "POST"
            // The connect timeout is 15 s and the read timeout is 45 s, leaving room for slow
            // large-upload responses.
            urlConnection.connectTimeout = 15000
            urlConnection.readTimeout = 45000
            urlConnection.doInput = true
            urlConnection.doOutput = true
            urlConnection.useCaches = false
            urlConnection.setRequestProperty("Accept", "application/json")
            urlConnection.setRequestProperty("User-Agent", "Caltero-Native-Android/3.0.0 (Linux; Android)")
            urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")

            val timestamp = System.currentTimeMillis()
            // The signature covers the endpoint, the main file's name (empty when there is no
            // file) and the same timestamp sent in the header, so both headers must come from this
            // single timestamp value.
            val signature = CalteroNativeBridge.signRequest(endpoint, file?.name ?: "", timestamp)
            urlConnection.setRequestProperty("X-Caltero-Timestamp", timestamp.toString())
            urlConnection.setRequestProperty("X-Caltero-Signature", signature)

            if (auth && isLoggedIn()) {
                urlConnection.setRequestProperty("Authorization", "Bearer ${getToken()}")
            }

            // مجموع حجم فایل‌ها برای گزارش پیشرفت روی جریان خروجی
            val allFiles = LinkedHashMap<String?, File>()
            // A missing file is dropped rather than failing the request; the upload then proceeds
            // with the remaining parts.
            if (file != null && file.exists()) {
                allFiles[fileFieldName] = file
            }
            // Extra files keep insertion order after the main file; an extra whose field name
            // equals the main field replaces the main file in the map.
            extraFiles?.forEach { (field, extra) ->
                if (extra.exists()) allFiles[field] = extra
            }
            // Clamped to at least 1 so the progress total is never zero, even when no file exists
            // or every file is empty; progress listeners can divide by it safely.
            val totalFileBytes = allFiles.values.sumOf { it.length() }.coerceAtLeast(1L)
            var uploadedFileBytes = 0L

            // A 64 KiB buffer matches the file read chunk, so each chunk is written through in one
            // step.
            val outputStream = DataOutputStream(BufferedOutputStream(urlConnection.outputStream, 65536))

            // Write text parameters
            params?.forEach { (key, value) ->
                outputStream.writeBytes("--$boundary\r\n")
                outputStream.writeBytes("Content-Disposition: form-data; name=\"$key\"\r\n")
                outputStream.writeBytes("Content-Type: text/plain; charset=UTF-8\r\n")
                outputStream.writeBytes("\r\n")
                // Values are written as UTF-8 bytes, since writeBytes would keep only the low byte
                // of each character; the headers use writeBytes and therefore assume ASCII keys
                // and names.
                outputStream.write(value.toByteArray(Charsets.UTF_8))
                outputStream.writeBytes("\r\n")
            }

            // Write files (single main file + optional extras)
            for ((fieldName, uploadFile) in allFiles) {
                outputStream.writeBytes("--$boundary\r\n")
                outputStream.writeBytes("Content-Disposition: form-data; name=\"$fieldName\"; filename=\"${uploadFile.name}\"\r\n")
                val fileName = uploadFile.name.lowercase()
                val contentType = when {
                    fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") -> "image/jpeg"
                    fileName.endsWith(".png") -> "image/png"
                    fileName.endsWith(".webp") -> "image/webp"
                    // m4a, mp3 and aac are all labelled audio/mp4, and mov and m4v are labelled
                    // video/mp4; any unlisted extension is sent as application/octet-stream.
                    fileName.endsWith(".m4a") || fileName.endsWith(".mp3") || fileName.endsWith(".aac") -> "audio/mp4"
                    fileName.endsWith(".mp4") || fileName.endsWith(".mov") || fileName.endsWith(".m4v") -> "video/mp4"
                    else -> "application/octet-stream"
                }
                outputStream.writeBytes("Content-Type: $contentType\r\n")
                outputStream.writeBytes("\r\n")
                uploadFile.inputStream().use { fis ->
                    val buffer = ByteArray(64 * 1024)
                    var read: Int
                    while (fis.read(buffer).also { read = it } != -1) {
                        outputStream.write(buffer, 0, read)
                        // Progress counts only file bytes, not headers or text fields, so
                        // uploadedFileBytes ends equal to totalFileBytes when every file reads
                        // fully. For example, two files of 100 and 300 bytes report up to (400,
                        // 400).
                        uploadedFileBytes += read
                        onByteProgress?.invoke(uploadedFileBytes, totalFileBytes)
                    }
                }
                outputStream.writeBytes("\r\n")
            }

            // The closing boundary ends in "--" and must come after every part, or the server sees
            // a truncated form.
            outputStream.writeBytes("--$boundary--\r\n")
            outputStream.flush()
            outputStream.close()

            val responseCode = urlConnection.responseCode
            // The response is read from inputStream for codes 200 to 399 and from errorStream
            // otherwise; errorStream may be null, which leaves the body empty.
            val stream = if (responseCode in 200..399) urlConnection.inputStream else urlConnection.errorStream
            val response = StringBuilder()
            stream?.let {
                BufferedReader(InputStreamReader(it, Charsets.UTF_8)).use { reader ->
                    reader.forEachLine { line ->
                        response.append(line)
                    }
                }
            }
            urlConnection.disconnect()

            if (responseCode >= 400) {
                val rawBody = response.toString()
                // The error text prefers "detail", then "message", then the raw body. A non-JSON
                // body falls back to the raw text, and a blank one becomes "HTTP <code>".
                val errorText = try {
                    JSONObject(rawBody).let { json ->
                        json.optString("detail", json.optString("message", rawBody))
                    }
                } catch (e: Exception) {
                    rawBody
                }
                throw Exception(if (errorText.isNotBlank()) errorText else "HTTP $responseCode")
            }

            return response.toString()
        } finally {
            // The connection is always removed from the tracking set, including when writing or
            // reading throws.
            activeConnections.remove(urlConnection)
        }
    }

    // ─── Private HTTP Helpers ─────────────────────────────────────────────────────
    private fun executeHttp(method: String, endpoint: String, jsonBody: String?, auth: Boolean): String {
        val url = URL(baseUrl + endpoint)
        val conn = url.openConnection() as HttpURLConnection
        activeConnections.add(conn)
        
        try {
            conn.requestMethod = method
            // Timeouts are in milliseconds: 12 s to connect, 18 s between reads.
            conn.connectTimeout = 12000
            conn.readTimeout = 18000
            conn.setRequestProperty("Accept", "application/json")
            conn.setRequestProperty("User-Agent", "Caltero-Native-Android/3.0.0 (Linux; Android)")

            val timestamp = System.currentTimeMillis()
            // The signature covers endpoint, body (empty string when there is none) and timestamp,
            // so all three must reach the server exactly as signed; the timestamp header is sent
            // alongside for that check.
            val signature = CalteroNativeBridge.signRequest(endpoint, jsonBody ?: "", timestamp)
            conn.setRequestProperty("X-Caltero-Timestamp", timestamp.toString())
            conn.setRequestProperty("X-Caltero-Signature", signature)

            // The bearer header is only added when the call asks for auth and a session exists, so
            // auth calls made while logged out go out unauthenticated.
            if (auth && isLoggedIn()) conn.setRequestProperty("Authorization", "Bearer ${getToken()}")
            if (jsonBody != null) {
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.doOutput = true
                conn.outputStream.apply { write(jsonBody.toByteArray(Charsets.UTF_8)); close() }
            }

            val code = conn.responseCode
            // On 401 with auth, a successful refresh retries the same request with the new access
            // token; each retry needs another 401 and another successful refresh, so a server that
            // keeps rejecting fresh tokens keeps this recursing.
            if (code == 401 && auth) {
                if (getRefreshToken().isNotEmpty() && syncRefreshToken()) {
                    conn.disconnect()
                    return executeHttp(method, endpoint, jsonBody, auth)
                } else {
                    // When refresh is impossible or fails, the session is cleared; only GET is
                    // replayed without credentials, so writes surface the 401 as an error instead
                    // of silently running anonymously.
                    logout()
                    if (method.equals("GET", ignoreCase = true)) {
                        conn.disconnect()
                        return executeHttp(method, endpoint, jsonBody, false)
                    }
                }
            }

            // Codes 200..399 read the body stream, anything else the error stream; errorStream can
            // be null, which leaves the body empty.
            val stream = if (code !in 200..399) conn.errorStream else conn.inputStream
            val sb = StringBuilder()
            // Lines are joined without separators, so newlines inside the body are dropped; fine
            // for JSON, lossy for plain text.
            stream?.bufferedReader()?.use { var l = it.readLine(); while (l != null) { sb.append(l); l = it.readLine() } }
            
            conn.disconnect()
            // Prefer the server's "detail" or "message" field as the error text
            if (code >= 400) {
                val rawError = sb.toString()
                var parsedError = rawError
                try {
                    val errJson = JSONObject(rawError)
                    parsedError = errJson.optString("detail", errJson.optString("message", rawError))
                } catch (e: Exception) {}
                if (parsedError.isBlank()) parsedError = "خطای سرور: $code"
                throw Exception(parsedError)
            }
            return sb.toString()
        } finally {
            // Removed in finally so a thrown error or an early retry return never leaves the
            // connection tracked.
            activeConnections.remove(conn)
        }
    }

    /**
     * Runs one signed request on the executor with an Idempotency-Key header so the server can
     * recognise a repeated submission; unlike executeHttp it never refreshes tokens or retries on
     * 401.
     */
    fun executeWithIdempotency(
        method: String,
        endpoint: String,
        bodyJson: String?,
        idempotencyKey: String,
        callback: Callback<JSONObject>
    ) {
        executor.execute {
            try {
                val url = URL(baseUrl + endpoint)
                val conn = url.openConnection() as HttpURLConnection
                activeConnections.add(conn)
                try {
                    conn.requestMethod = method
                    conn.connectTimeout = 15000
                    conn.readTimeout = 20000
                    conn.setRequestProperty("Accept", "application/json")
                    conn.setRequestProperty("Idempotency-Key", idempotencyKey)
                    conn.setRequestProperty("User-Agent", "Caltero-Native-Android/3.0.0 (Linux; Android)")
                    
                    val timestamp = System.currentTimeMillis()
                    val signature = CalteroNativeBridge.signRequest(endpoint, bodyJson ?: "", timestamp)
                    conn.setRequestProperty("X-Caltero-Timestamp", timestamp.toString())
                    conn.setRequestProperty("X-Caltero-Signature", signature)

                    // Authorization is attached whenever a session exists, regardless of the
                    // endpoint.
                    if (isLoggedIn()) conn.setRequestProperty("Authorization", "Bearer ${getToken()}")
                    if (bodyJson != null) {
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                        conn.doOutput = true
                        conn.outputStream.apply { write(bodyJson.toByteArray(Charsets.UTF_8)); close() }
                    }

                    val code = conn.responseCode
                    val stream = if (code in 200..399) conn.inputStream else conn.errorStream
                    val sb = StringBuilder()
                    stream?.bufferedReader()?.use { var l = it.readLine(); while (l != null) { sb.append(l); l = it.readLine() } }
                    // Only 2xx counts as success here; 3xx bodies are read but reported as errors.
                    // A non-JSON success body becomes an empty object rather than a failure.
                    if (code in 200..299) {
                        val json = try { JSONObject(sb.toString()) } catch (e: Exception) { JSONObject() }
                        postSuccess(callback, json)
                    } else {
                        // The raw status and body go to the caller unparsed, unlike executeHttp's
                        // detail/message extraction.
                        postError(callback, "HTTP $code: $sb")
                    }
                } finally {
                    activeConnections.remove(conn)
                }
            } catch (e: Exception) {
                postError(callback, e.message ?: "Network error")
            }
        }
    }

    /**
     * Blocking call that swaps the stored refresh token for a new access token; it must run off
     * the main thread. Returns false on any non-200, missing "access" field or exception, and the
     * existing refresh token is kept.
     */
    private fun syncRefreshToken(): Boolean {
        return try {
            val url = java.net.URL(baseUrl + "auth/token/refresh/")
            // No signature or timestamp headers and no timeouts are set on this request, so it
            // uses the connection defaults.
            val conn = url.openConnection() as java.net.HttpURLConnection
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            conn.doOutput = true
            val body = JSONObject().apply { put("refresh", getRefreshToken()) }
            conn.outputStream.apply { write(body.toString().toByteArray(Charsets.UTF_8)); close() }
            
            if (conn.responseCode == 200) {
                val reader = java.io.BufferedReader(java.io.InputStreamReader(conn.inputStream))
                val sb = StringBuilder()
                var line: String? = reader.readLine()
                while (line != null) { sb.append(line); line = reader.readLine() }
                reader.close()
                val json = JSONObject(sb.toString())
                val newAccess = json.optString("access")
                if (newAccess.isNotEmpty()) {
                    setTokens(newAccess, getRefreshToken())
                    true
                } else false
            } else false
        } catch (e: Exception) {
            Log.e("CalteroApiClient", "Token refresh failed", e)
            false
        }
    }

    // ─── Store — Pay Order With Wallet ────────────────────────────────────────────
    fun payStoreOrderWithWallet(orderId: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val body = JSONObject().apply { put("payment_method", "wallet") }
                // Wallet and gateway payments share one endpoint and differ only by payment_method
                // in the body.
                val resp = executeHttp("POST", "store-orders/$orderId/pay/", body.toString(), true)
                postSuccess(callback, JSONObject(resp))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    // ─── Store — Pay Order With Gateway ───────────────────────────────────────────
    fun payStoreOrderWithGateway(orderId: Int, mobile: Boolean, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val body = JSONObject().apply {
                    put("payment_method", "gateway")
                    // The mobile flag is passed to the server as given.
                    put("mobile", mobile)
                }
                val resp = executeHttp("POST", "store-orders/$orderId/pay/", body.toString(), true)
                postSuccess(callback, JSONObject(resp))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    // ─── Store — Get Orders ───────────────────────────────────────────────────────
    fun getStoreOrders(callback: Callback<org.json.JSONArray>) {
        executor.execute {
            try {
                val resp = executeHttp("GET", "store-orders/", null, true)
                // Accepts either a bare JSON array or a paginated object; a missing "results"
                // yields an empty array, and only the first page is returned.
                val json = if (resp.trim().startsWith("[")) org.json.JSONArray(resp) else JSONObject(resp).optJSONArray("results") ?: org.json.JSONArray()
                postSuccess(callback, json)
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    // ─── Store — Get Order Detail ─────────────────────────────────────────────────
    fun getStoreOrderDetail(orderId: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val resp = executeHttp("GET", "store-orders/$orderId/", null, true)
                postSuccess(callback, JSONObject(resp))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    // ─── Product Detail ───────────────────────────────────────────────────────────
    fun getProductDetail(productId: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val resp = executeHttp("GET", "products/$productId/", null, true)
                postSuccess(callback, JSONObject(resp))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    // ─── Social — Followers / Following / User Posts ───────────────────────────
    fun getUserPosts(userId: Int, callback: Callback<org.json.JSONArray>) {
        executor.execute {
            try {
                val resp = executeHttp("GET", "posts/?author=$userId", null, true)
                val pa = if (resp.trim().startsWith("[")) org.json.JSONArray(resp) else JSONObject(resp).optJSONArray("results") ?: org.json.JSONArray()
                postSuccess(callback, pa)
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun getFollowers(userId: Int, callback: Callback<org.json.JSONArray>) {
        executor.execute {
            try {
                val resp = executeHttp("GET", "users/$userId/followers/", null, true)
                val pa = if (resp.trim().startsWith("[")) org.json.JSONArray(resp) else JSONObject(resp).optJSONArray("results") ?: org.json.JSONArray()
                postSuccess(callback, pa)
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun getFollowing(userId: Int, callback: Callback<org.json.JSONArray>) {
        executor.execute {
            try {
                val resp = executeHttp("GET", "users/$userId/following/", null, true)
                val pa = if (resp.trim().startsWith("[")) org.json.JSONArray(resp) else JSONObject(resp).optJSONArray("results") ?: org.json.JSONArray()
                postSuccess(callback, pa)
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    // Following list, order, offer, shipping, payment, chat and notification requests, each run on
    // the executor and reported back through a callback.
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

    // Marks one notification read, as chat-rooms/<id>/mark_read/ does for a room.
    private fun markNotificationReadTask(client: CalteroApiClient, notificationId: Int, callback: Callback<JSONObject>) {
        try {
            val responseText = client.executeHttp("POST", "notifications/$notificationId/mark_read/", "{}", auth = true)
            client.postSuccess(callback, JSONObject(responseText.ifEmpty { "{}" }))
        } catch (e: Exception) {
            client.postError(callback, e.message ?: "Unknown error")
        }
    }

    // Notifications, support tickets, user addresses, avatar and KYC uploads, password and device
    // actions, fraud reports, posts, premium plans and ads.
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

    // Premium bought from the wallet balance or started on the payment gateway (reply has payment_url).
    fun payPremiumWallet(planId: String, callback: Callback<JSONObject>) = subscribePremium(planId, "wallet", callback)
    fun initiatePremiumGateway(planId: String, callback: Callback<JSONObject>) = subscribePremium(planId, "gateway", callback)

    // The signed-in user's own ad campaigns ({"campaigns": [...]}).
    fun getAdCenter(callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val res = executeHttp("GET", "ads/api/center/", null, true)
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
     * Thin wrapper: all upload, progress and callback handling happens in the private
     * createPostOrStory(files, kind, …), which runs on the executor thread.
     */
    fun createPostOrStory(kind: String, caption: String, category: String, acceptsSimilarOrders: Boolean, files: List<File>, onProgress: (Int) -> Unit, callback: Callback<JSONObject>) {
        executor.execute {
            createPostOrStory(files, kind, caption, category, acceptsSimilarOrders, callback, onProgress)
        }
    }

    /**
     * فایل‌های انتخاب‌شده را به‌صورت چانک‌های ۲ مگابایتی آپلود می‌کند و سپس پست یا استوری را
     * می‌سازد. چانک‌هایی که سرور قبلاً دریافت کرده دوباره ارسال نمی‌شوند.
     * پیشرفت به‌صورت درصد ۰ تا ۱۰۰ گزارش می‌شود.
     *
     * @param files فایل‌های انتخاب‌شده (حداقل ۱).
     * @param kind "post" یا "story".
     */
    private fun createPostOrStory(
        files: List<File>,
        kind: String,
        caption: String,
        category: String,
        acceptsSimilarOrders: Boolean,
        callback: Callback<JSONObject>,
        onProgress: (percent: Int) -> Unit
    ) {
        val tmpFiles = mutableListOf<File>()
        try {
            if (files.isEmpty()) throw Exception("حداقل یک فایل انتخاب کنید")
            val completedList = JSONArray()

            // ۱) آپلود چانک‌های همهٔ فایل‌ها.
            val plans = files.map { f ->
                Triple(f, isVideoFile(f), max(1, ((f.length() + 2097152L - 1) / 2097152L).toInt()))
            }
            // Held at least 1 so that empty files cannot cause a division by zero in the percent.
            val uploadTotalBytes = files.sumOf { it.length() }.coerceAtLeast(1L)
            var uploadedBytes = 0L
            var lastPercent = -1

            // درصد پیشرفت را با احتساب بایت‌های چانک در حال ارسال، فقط به‌صورت صعودی گزارش می‌کند.
            fun reportSmoothProgress(inFlightBytes: Long) {
                // Upload bytes map to 0..98 and the last two points are left for the complete
                // request; e.g. 3 MiB sent of 6 MiB reports 49.
                val percent = ((uploadedBytes + inFlightBytes) * 98 / uploadTotalBytes).toInt()
                // Callbacks from a chunk and the per-chunk 0L report can repeat a value, so only a
                // strictly higher percent is posted.
                if (percent <= lastPercent) return
                lastPercent = percent
                mainHandler.post { onProgress(percent) }
            }

            for ((file, isVideo, total) in plans) {
                val uploadId = uploadIdFor(file)
                // چانک‌هایی که سرور قبلاً دریافت کرده؛ در صورت خطا همه دوباره ارسال می‌شوند.
                val alreadyReceived: Set<Int> = if (total > 1) try {
                    val statusBody = executeHttp("GET", "uploads/status/?upload_id=$uploadId", null, true)
                    val receivedArr = JSONObject(statusBody).optJSONArray("received")
                    val set = mutableSetOf<Int>()
                    if (receivedArr != null) {
                        for (i in 0 until receivedArr.length()) set.add(receivedArr.optInt(i))
                    }
                    set
                } catch (e: Exception) {
                    emptySet<Int>()
                } else emptySet()
                for (index in 0 until total) {
                    val offset = index.toLong() * 2097152L
                    val bytes = minOf(2097152L, file.length() - offset)
                    if (index !in alreadyReceived) {
                        // A single-chunk file is sent as it is, with no temporary copy in the
                        // cache.
                        if (total == 1) {
                            executeMultipart(
                                "uploads/chunk/",
                                mapOf("upload_id" to uploadId, "index" to "0"),
                                "file",
                                file,
                                true
                            ) { sent, _ -> reportSmoothProgress(sent) }
                        } else {
                            // Chunk index N covers bytes N*2097152 up to the next boundary; the
                            // last chunk is the remainder, e.g. a 5 MiB file gives chunks of 2, 2
                            // and 1 MiB.
                            val chunkFile = File(appContext.cacheDir, "nz_${uploadId}_$index.part")
                            tmpFiles.add(chunkFile)
                            RandomAccessFile(file, "r").use { raf ->
                                raf.seek(offset)
                                FileOutputStream(chunkFile).use { out ->
                                    val buf = ByteArray(256 * 1024)
                                    var remaining = bytes
                                    while (remaining > 0) {
                                        val read = raf.read(buf, 0, minOf(buf.size.toLong(), remaining).toInt())
                                        // A short read ends the copy, so the part can be smaller
                                        // than the planned size if the file shrank meanwhile.
                                        if (read <= 0) break
                                        out.write(buf, 0, read)
                                        remaining -= read
                                    }
                                }
                            }
                            executeMultipart(
                                "uploads/chunk/",
                                mapOf("upload_id" to uploadId, "index" to index.toString()),
                                "file",
                                chunkFile,
                                true
                            ) { sent, _ -> reportSmoothProgress(sent) }
                            // Each part is deleted once sent so the cache holds at most one part
                            // per upload at a time; the finally block removes any part left by a
                            // failure.
                            chunkFile.delete(); tmpFiles.remove(chunkFile)
                        }
                    }
                    // Skipped chunks are counted too, so a resumed upload jumps forward and still
                    // reaches 98.
                    uploadedBytes += bytes
                    reportSmoothProgress(0L)
                }
                completedList.put(
                    JSONObject().apply {
                        put("upload_id", uploadId)
                        put("filename", file.name)
                        put("total", total)
                        put("is_video", isVideo)
                    }
                )
            }

            // ۲) تکمیل آپلود؛ همهٔ فایل‌ها در یک درخواست ثبت می‌شوند.
            mainHandler.post { onProgress(98) }
            val completeFields = linkedMapOf(
                "kind" to kind,
                "caption" to caption,
                "category" to if (kind == "post") category else "dastdoz",
                "accepts_similar_orders" to if (acceptsSimilarOrders) "true" else "false",
                "files" to completedList.toString()
            )
            val completeBody = executeMultipart(
                "uploads/complete/",
                completeFields,
                "files",
                null,
                true
            )
            mainHandler.post { onProgress(100) }
            postSuccess(callback, JSONObject(completeBody))
        } catch (error: Exception) {
            // Any failure, including an empty file list, goes to the error callback, with a
            // fallback text when the exception has no message.
            postError(callback, error.message ?: "خطا در انتشار پست")
        } finally {
            tmpFiles.forEach { runCatching { it.delete() } }
        }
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
                params = fields,
                fileFieldName = "commitment_selfie",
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
                params = fields,
                fileFieldName = "commitment_selfie",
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

    // Comments, stories, uploads, tailors and orders.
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

    // Order, approval, shipment, delivery, rating and chat-message requests run on the executor
    // and report through a callback.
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

    // Support ticket closing, fraud-report, bootstrap, stats and health requests, the push token
    // unregistering, the upload id helpers and the generic callback posting.
    fun closeSupportTicket(ticketId: Int, callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val raw = executeHttp("POST", "support-tickets/$ticketId/close/", "{}", true)
                // An empty reply still means the ticket was closed
                postSuccess(callback, JSONObject(raw.ifEmpty { "{\"status\":\"closed\"}" }))
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در بستن تیکت پشتیبانی")
            }
        }
    }

    fun getFraudReports(callback: Callback<JSONArray>) {
        executor.execute {
            try {
                val raw = executeHttp("GET", "fraud-reports/", null, true)
                // The list may come back as a bare array or wrapped in an object under "results".
                // A wrapped reply without "results" gives an empty array, not an error.
                val reports = if (raw.trim().startsWith("[")) JSONArray(raw) else JSONObject(raw).optJSONArray("results") ?: JSONArray()
                postSuccess(callback, reports)
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در دریافت گزارش\u200cهای تخلف")
            }
        }
    }

    fun unregisterPushToken(token: String, callback: Callback<JSONObject>? = null) {
        executor.execute {
            try {
                val body = JSONObject().put("token", token).toString()
                val raw = executeHttp("POST", "push/unregister/", body, true)
                // With no callback the request still runs, but its result and any failure are
                // ignored.
                callback?.let { postSuccess(it, JSONObject(raw.ifEmpty { "{}" })) }
            } catch (e: Exception) {
                callback?.let { postError(it, e.message ?: "Error unregistering push token") }
            }
        }
    }

    fun getBootstrap(callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val raw = executeHttp("GET", "app/bootstrap/", null, true)
                // An empty or non-JSON reply makes the JSONObject constructor throw, and that
                // reaches the caller through onError.
                postSuccess(callback, JSONObject(raw))
            } catch (e: Exception) {
                postError(callback, e.message ?: "Unknown error")
            }
        }
    }

    fun getPlatformStats(callback: Callback<JSONObject>) {
        executor.execute {
            try {
                // Stats and health are requested without auth, so they work before sign-in.
                val raw = executeHttp("GET", "stats/", null, false)
                postSuccess(callback, JSONObject(raw))
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در دریافت آمار نژوا")
            }
        }
    }

    fun getServerHealth(callback: Callback<JSONObject>) {
        executor.execute {
            try {
                val raw = executeHttp("GET", "health/", null, false)
                postSuccess(callback, JSONObject(raw))
            } catch (e: Exception) {
                postError(callback, e.message ?: "خطا در بررسی وضعیت سرور")
            }
        }
    }

    private fun isVideoFile(file: File): Boolean {
        val name = file.name.lowercase()
        return name.endsWith(".mp4") ||
            name.endsWith(".mov") ||
            name.endsWith(".m4v") ||
            name.endsWith(".webm") ||
            name.endsWith(".mkv") ||
            name.endsWith(".avi") ||
            name.endsWith(".3gp")
    }

    private fun randomUploadId(): String {
        val chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        val random = SecureRandom()
        val suffix = StringBuilder()
        repeat(20) { suffix.append(chars[random.nextInt(chars.length)]) }
        // The result is 20 random characters followed by the current time in base 36, which varies
        // in length and does not decide the order of ids.
        return suffix.toString() + System.currentTimeMillis().toString(36)
    }

    private fun uploadIdFor(file: File): String {
        val basis = "${file.name}:${file.length()}:${file.lastModified()}"
        val digest = MessageDigest.getInstance("SHA-1").digest(basis.toByteArray())
        // A SHA-1 hex string is 40 characters and is cut to 32, so the id is always "nz" plus 32
        // characters. The same name, size and modification time always give the same id.
        return "nz" + digest.joinToString("") { "%02x".format(it) }.take(32)
    }

    private fun <T> postSuccess(callback: Callback<T>?, result: T) {
        // A null callback is skipped quietly, which lets callers such as unregisterPushToken pass
        // no callback.
        if (callback == null) return
        // Callbacks always run on the main thread even though the requests run on the executor, so
        // callers can update UI directly.
        mainHandler.post { callback.onSuccess(result) }
    }

    private fun <T> postError(callback: Callback<T>?, error: String) {
        if (callback == null) return
        mainHandler.post { callback.onError(error) }
    }
}
