/*
 * Sends the app's REST requests and keeps the signed-in session in SharedPreferences. Each
 * endpoint call builds a path and a JSON or multipart body and gives a blocking executeJsonSync or
 * executeMultipartSync call to runAsync. runAsync runs it on a cached thread pool and passes the
 * Result through AndroidUtilities.runOnUIThread; many wrappers then parse the body into a DTO with
 * mapCatching. A 401 can trigger one token refresh under refreshLock and a single replay, and an
 * authenticated call that still fails clears the stored session. init must run first, and the
 * parsers read the stored user id and username to tell which side of an order, chat or negotiation
 * is the caller's.
 */
package com.caltero.app.core

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import com.caltero.app.R
import java.io.IOException
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.Result
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// The fragment screens' client for the backend's /api/v1/ (setting dev_api_base_url): shared HTTP
// client setup, the preferences-backed session fields (tokens, user identity, verification
// flags), the save and logout helpers, the JSON field readers, the endpoint calls and the parsers.
object ApiClient {
    private const val TAG = "CalteroApiClient"
    /**
     * Name of the private SharedPreferences file behind every session property below and the
     * pending push token; renaming it starts every install with an empty session.
     */
    private const val PREFS_NAME = "caltero_auth_tg_prefs"

    /**
     * Created by init; while it is null, executeJsonSync and executeMultipartSync return an
     * IllegalStateException failure instead of sending anything.
     */
    private var client: OkHttpClient? = null
    /**
     * Application-context preferences, also set by init. While this is null, session getters
     * return empty, 0 or false and setters do nothing, so reads before init look like a signed-out
     * user.
     */
    private var prefs: SharedPreferences? = null

    /**
     * Content type of every JSON request body, including the empty object sent for a POST, PUT or
     * PATCH that has no body.
     */
    private val JSON_MEDIA = "application/json; charset=utf-8".toMediaType()
    /**
     * Cached pool behind runAsync and checkUpdate: idle threads are reused and a new one is
     * started when all are busy, so concurrent calls do not queue behind each other.
     */
    private val networkExecutor = Executors.newCachedThreadPool()
    /**
     * Monitor for tryRefreshTokenSync, so parallel requests that all hit a 401 refresh one after
     * another instead of sending the refresh token at the same time.
     */
    private val refreshLock = Any()
    /**
     * Copy-on-write list filled through addWsListener and removeWsListener; iterating it sees a
     * snapshot, so listeners may be added or removed from any thread while it is being walked.
     */
    internal val wsListeners = CopyOnWriteArrayList<(JSONObject) -> Unit>()

    /**
     * Must run before any request or session read. It binds preferences to the application
     * context, so no Activity is held, and builds the one OkHttpClient shared by all calls: 15 s
     * to connect, 45 s per read and write, with OkHttp's retry on connection failure. Calling it
     * again replaces both.
     */
    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(45, TimeUnit.SECONDS)
            .writeTimeout(45, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    // ── Session state ──────────────────────────────────────────────────────────

    var accessToken: String
        get() = prefs?.getString("access_token", "") ?: ""
        set(v) { prefs?.edit()?.putString("access_token", v)?.apply() }

    /**
     * tryRefreshTokenSync exchanges this for a new access token and stores a rotated one when the
     * server sends it. Like every setter here it writes with apply, so later reads see the new
     * value at once while the disk write happens in the background.
     */
    var refreshToken: String
        get() = prefs?.getString("refresh_token", "") ?: ""
        set(v) { prefs?.edit()?.putString("refresh_token", v)?.apply() }

    /**
     * The signed-in user's numeric id, 0 when unknown. isAuthenticated needs it above 0, and the
     * parsers compare it with sender, customer and seller ids to mark the caller's own items.
     */
    var currentUserId: Int
        get() = prefs?.getInt("user_id", 0) ?: 0
        set(v) { prefs?.edit()?.putInt("user_id", v)?.apply() }

    /**
     * Compared case-insensitively by parseMessageDto, parseOrderDto, parseTailoringRequestDto and
     * parseNegotiationMessageDto when the ids do not match.
     */
    var currentUsername: String
        get() = prefs?.getString("username", "") ?: ""
        set(v) { prefs?.edit()?.putString("username", v)?.apply() }

    /**
     * Filled by saveUserObj from the first non-blank of full name, business name, first plus last
     * name and username; the one-argument requestWalletTransfer uses it as the account holder
     * name.
     */
    var currentDisplayName: String
        get() = prefs?.getString("display_name", "") ?: ""
        set(v) { prefs?.edit()?.putString("display_name", v)?.apply() }

    /**
     * Written by saveUserObj and, after a confirmed phone change, by verifyChangePhoneOtp with the
     * normalized number.
     */
    var currentPhone: String
        get() = prefs?.getString("phone", "") ?: ""
        set(v) { prefs?.edit()?.putString("phone", v)?.apply() }

    /**
     * Stored by saveUserObj after AndroidUtilities.resolveMediaUrl has been applied, so readers
     * get the resolved form.
     */
    var currentAvatar: String
        get() = prefs?.getString("avatar", "") ?: ""
        set(v) { prefs?.edit()?.putString("avatar", v)?.apply() }

    var currentBio: String
        get() = prefs?.getString("bio", "") ?: ""
        set(v) { prefs?.edit()?.putString("bio", v)?.apply() }

    var currentCity: String
        get() = prefs?.getString("city", "") ?: ""
        set(v) { prefs?.edit()?.putString("city", v)?.apply() }

    var currentProvince: String
        get() = prefs?.getString("province", "") ?: ""
        set(v) { prefs?.edit()?.putString("province", v)?.apply() }

    /**
     * isTailorVerified, isSellerVerified, isPremiumUser and twoFactorEnabled are rewritten on
     * every saveUserObj call and read false when the user object lacks the key.
     */
    var isTailorVerified: Boolean
        get() = prefs?.getBoolean("is_tailor_verified", false) ?: false
        set(v) { prefs?.edit()?.putBoolean("is_tailor_verified", v)?.apply() }

    var isSellerVerified: Boolean
        get() = prefs?.getBoolean("is_seller_verified", false) ?: false
        set(v) { prefs?.edit()?.putBoolean("is_seller_verified", v)?.apply() }

    var isPremiumUser: Boolean
        get() = prefs?.getBoolean("is_premium", false) ?: false
        set(v) { prefs?.edit()?.putBoolean("is_premium", v)?.apply() }

    /**
     * Set to true by every saveUserObj call and not removed by logout, so it survives signing out.
     */
    var hasCompletedOnboarding: Boolean
        get() = prefs?.getBoolean("onboarding_done", false) ?: false
        set(v) { prefs?.edit()?.putBoolean("onboarding_done", v)?.apply() }

    var twoFactorEnabled: Boolean
        get() = prefs?.getBoolean("two_factor_enabled", false) ?: false
        set(v) { prefs?.edit()?.putBoolean("two_factor_enabled", v)?.apply() }

    // Helpers for auth state
    fun isAuthenticated(): Boolean = accessToken.isNotBlank() && currentUserId > 0

    /**
     * Copies a server user object into the session fields with one editor and one apply. It does
     * nothing for a null object or before init. Id, username, display name and phone are written
     * only when present, so a partial object cannot blank them; avatar, bio, city, province and
     * the flags are always overwritten.
     */
    fun saveUserObj(u: JSONObject?) {
        if (u == null || prefs == null) return
        val business = u.optStr("business_name")
        val firstName = u.optStr("first_name")
        val lastName = u.optStr("last_name")
        val username = u.optStr("username")
        // The display name is full_name, then business_name, then first and last name joined and
        // trimmed, then username. With only first_name "X" and a blank last_name, "X " trims to
        // "X".
        val display = u.optStr("full_name").ifBlank {
            business.ifBlank {
                "$firstName $lastName".trim().ifBlank { username }
            }
        }

        val prefs = prefs!!
        val editor = prefs.edit()

        // A missing or non-numeric id reads as 0 and is skipped, so the stored id is kept.
        val uid = u.optInt("id", 0)
        if (uid > 0) editor.putInt("user_id", uid)
        if (username.isNotBlank()) editor.putString("username", username)
        if (display.isNotBlank()) editor.putString("display_name", display)
        val phone = u.optStr("phone_number")
        if (phone.isNotBlank()) editor.putString("phone", phone)
        // avatar_url wins over avatar. The chosen value is resolved before storing, and a blank
        // one still replaces the previous avatar.
        val avatarUrl = u.optStr("avatar_url").ifBlank { u.optStr("avatar") }
        editor.putString("avatar", AndroidUtilities.resolveMediaUrl(avatarUrl))
        editor.putString("bio", u.optStr("bio"))
        editor.putString("city", u.optStr("city"))
        editor.putString("province", u.optStr("province"))
        editor.putBoolean("is_tailor_verified", u.optBoolSafe("is_tailor_verified", false))
        // Either of the two server keys marks the seller as verified.
        editor.putBoolean("is_seller_verified", u.optBoolSafe("is_seller_verified", false) || u.optBoolSafe("is_verified_seller", false))
        editor.putBoolean("is_premium", u.optBoolSafe("is_premium", false))
        editor.putBoolean("two_factor_enabled", u.optBoolSafe("two_factor_enabled", false))
        // Any stored user object counts as finished onboarding.
        editor.putBoolean("onboarding_done", true)

        editor.apply()
    }

    /**
     * Clears the tokens, the identity fields and the flags. city, province, onboarding_done and a
     * pending fcm_token are not removed, so they carry into the next sign-in until saveUserObj or
     * registerPendingPushIfAny changes them. The shared OkHttpClient and wsListeners are not
     * touched.
     */
    fun logout() {
        prefs?.edit()
            ?.remove("access_token")
            ?.remove("refresh_token")
            ?.remove("user_id")
            ?.remove("username")
            ?.remove("display_name")
            ?.remove("phone")
            ?.remove("avatar")
            ?.remove("bio")
            ?.remove("is_tailor_verified")
            ?.remove("is_seller_verified")
            ?.remove("is_premium")
            ?.remove("two_factor_enabled")
            ?.apply()
    }

    // ── JSON Helpers ──────────────────────────────────────────────────────────

    fun JSONObject.optStr(key: String, fallback: String = ""): String {
        // Returns a trimmed string and treats a missing key, JSON null and the texts null or none
        // in any case as absent. For {"bio":" None "}, optStr("bio", "-") returns "-"; for
        // {"bio":" hi "} it returns "hi". The fallback itself is returned untrimmed. Being member
        // extensions, these readers are usable only where ApiClient is the receiver in scope.
        if (!has(key) || isNull(key)) return fallback
        val value = optString(key, fallback).trim()
        return if (value.equals("null", ignoreCase = true) || value.equals("none", ignoreCase = true)) fallback else value
    }

    /**
     * This reader and the three below return the fallback for a missing key or JSON null before
     * org.json's opt call. That call also falls back when the value cannot be converted, as with
     * {"n":"abc"}.
     */
    fun JSONObject.optIntSafe(key: String, fallback: Int = 0): Int =
        if (has(key) && !isNull(key)) optInt(key, fallback) else fallback

    fun JSONObject.optLongSafe(key: String, fallback: Long = 0L): Long =
        if (has(key) && !isNull(key)) optLong(key, fallback) else fallback

    fun JSONObject.optBoolSafe(key: String, fallback: Boolean = false): Boolean =
        if (has(key) && !isNull(key)) optBoolean(key, fallback) else fallback

    fun JSONObject.optDoubleSafe(key: String, fallback: Double = 0.0): Double =
        if (has(key) && !isNull(key)) optDouble(key, fallback) else fallback

    /** An error status from the server; the message is the server's own text for the user. */
    class HttpError(val code: Int, message: String) : Exception(message)

    /**
     * Turns an error body into the message carried by HttpError. A JSON object gives detail, error
     * or message in that order, else its first key's value (that value's first element when it is
     * an array). A JSON array gives its first element, and short plain text is used as is. Blank
     * text, text of 180 or more characters and anything that fails to parse give a generic
     * server-error text with the status code. For {"phone_number":["bad"]} the result is "bad".
     */
    private fun extractErrorMessage(raw: String, code: Int): String {
        val t = raw.trim()
        return runCatching {
            when {
                t.startsWith("{") -> {
                    val obj = JSONObject(t)
                    obj.optStr("detail").ifBlank { null }
                        ?: obj.optStr("error").ifBlank { null }
                        ?: obj.optStr("message").ifBlank { null }
                        ?: run {
                            // Fall back to the first field's value, e.g. a validation error list
                            val keys = obj.keys()
                            // An empty object {} has no key to fall back on, so it gets the
                            // generic text.
                            if (keys.hasNext()) {
                                val value = obj.opt(keys.next())
                                when (value) {
                                    is JSONArray -> value.optString(0)
                                    else -> value?.toString().orEmpty()
                                }
                            } else "خطای سرور ($code)"
                        }
                }
                t.startsWith("[") -> JSONArray(t).optString(0, "خطای سرور ($code)")
                // Long bodies, such as an HTML error page, are not shown to the user.
                t.isBlank() || t.length >= 180 -> "خطای سرور ($code)"
                else -> t
            }
        }.getOrDefault("خطای سرور ($code)")
    }

    /**
     * Sends one blocking JSON request and returns the parsed body. runAsync runs it on a pool
     * thread; reportCrashSync and checkUpdate call it directly. HttpError and the not-initialized
     * failure reach the caller unchanged because they leave through return statements inside the
     * inline runCatching. Any thrown exception, such as an I/O error, a timeout or malformed JSON,
     * is logged and replaced by one generic connection message. auth does not decide whether the
     * token is sent; only skipAuthHeader leaves it off.
     */
    fun executeJsonSync(
        method: String,
        path: String,
        body: JSONObject? = null,
        auth: Boolean = true,
        retriedAfterRefresh: Boolean = false,
        skipAuthHeader: Boolean = false
    ): Result<JSONObject> {
        if (client == null) {
            return Result.failure(IllegalStateException("ApiClient not initialized"))
        }
        return runCatching {
            // Paths that start with http are used unchanged; any other path is joined to BASE_URL
            // with exactly one slash, so base ".../api/v1/" and "/users/me/" give
            // ".../api/v1/users/me/".
            val url = if (path.startsWith("http")) path else BASE_URL.trimEnd('/') + "/" + path.trimStart('/')
            val reqBuilder = Request.Builder()
                .url(url)
                .header("Accept", "application/json")
                .header("User-Agent", "")
            // The Authorization header is added whenever a token is stored, also for calls with
            // auth = false, unless skipAuthHeader is set.
            if (!skipAuthHeader && !accessToken.isNullOrBlank()) {
                reqBuilder.header("Authorization", "Bearer $accessToken")
            }
            val bodyStr = body?.toString()
            // OkHttp needs a body for POST, PUT and PATCH, so those get an empty JSON object when
            // none is given. GET never carries a body, and DELETE carries one only when the caller
            // passed it.
            val reqBody = when {
                bodyStr != null -> bodyStr.toRequestBody(JSON_MEDIA)
                method in listOf("POST", "PUT", "PATCH") -> "{}".toRequestBody(JSON_MEDIA)
                else -> null
            }
            // A method name not listed here matches no branch, which leaves the builder at
            // OkHttp's default, GET.
            when (method) {
                "GET" -> reqBuilder.get()
                "POST" -> reqBuilder.post(reqBody!!)
                "PUT" -> reqBuilder.put(reqBody!!)
                "PATCH" -> reqBuilder.patch(reqBody!!)
                "DELETE" -> if (reqBody != null) reqBuilder.delete(reqBody) else reqBuilder.delete()
            }
            // execute blocks this thread until the response arrives or one of the timeouts set in
            // init fires.
            val response = client!!.newCall(reqBuilder.build()).execute()
            val code = response.code
            // The whole body is read into memory and the response closed before anything else is
            // done with it.
            val text = response.body?.string().orEmpty()
            response.close()

            // 401 handling runs at most once per call: retriedAfterRefresh marks the replay, and
            // refresh requests set skipAuthHeader, so a refresh never starts another refresh.
            // Without a stored access token no refresh is tried.
            if (code == 401 && !retriedAfterRefresh && !skipAuthHeader) {
                val hadToken = !accessToken.isNullOrBlank()
                val refreshed = hadToken && tryRefreshTokenSync()
                if (refreshed) {
                    // After a successful refresh the same request is replayed once with the new
                    // token, and its result, success or HttpError, is returned directly.
                    return executeJsonSync(method, path, body, auth, true)
                }
                // If the token could not be refreshed, a call with auth = false is replayed once
                // without the Authorization header, so a stale session does not block public
                // content. The session is left as it is.
                if (!auth && hadToken) {
                    return executeJsonSync(method, path, body, false, true, skipAuthHeader = true)
                }
                // If the token could not be refreshed, a call with auth = true clears the session
                // and posts ExecuteJsonAuthExpiredAction through runOnUIThread. The 401 still
                // reaches the caller as an HttpError below.
                if (auth) {
                    logout()
                    AndroidUtilities.runOnUIThread(ExecuteJsonAuthExpiredAction)
                }
            }

            // Any status outside 200..299, including a redirect OkHttp did not follow, becomes
            // HttpError with extractErrorMessage's text.
            if (code !in 200..299) {
                return Result.failure(HttpError(code, extractErrorMessage(text, code)))
            }
            when {
                // An empty 2xx body, such as a 204, becomes an empty object, so callers never get
                // null.
                text.isBlank() -> JSONObject()
                // A top-level array is wrapped as {"results": [...]}, so list parsers that read
                // results accept both paginated objects and bare arrays.
                text.trim().startsWith("[") -> JSONObject().put("results", JSONArray(text.trim()))
                else -> JSONObject(text.trim())
            }
        }.onFailure { Log.e(TAG, "HTTP $method $path failed: ${it.message}") }
            .recoverCatching {
                // Swaps the thrown exception for a fixed connection-error text meant for the user;
                // the original message exists only in the log line above.
                throw Exception("خطا در ارتباط با سرور. لطفاً اینترنت خود را بررسی کنید.")
            }
    }

    /**
     * Multipart version of executeJsonSync, with the same URL rule, body parsing and HttpError
     * path but different 401 handling. Refresh and replay happen only when auth is true, there is
     * no retry without a token, and the token is attached whenever one is stored. Thrown
     * exceptions become a fixed upload-failure text.
     */
    fun executeMultipartSync(
        method: String = "POST",
        path: String,
        fields: Map<String, String> = emptyMap(),
        files: List<ApiClient.MultipartFilePart> = emptyList(),
        auth: Boolean = true,
        retriedAfterRefresh: Boolean = false
    ): Result<JSONObject> {
        if (client == null) {
            return Result.failure(IllegalStateException("ApiClient not initialized"))
        }
        return runCatching {
            val url = if (path.startsWith("http")) path else BASE_URL.trimEnd('/') + "/" + path.trimStart('/')
            // Form fields go in first, then each file part in list order; several parts may share
            // one field name, as with the media and images lists.
            val multipart = MultipartBody.Builder().setType(MultipartBody.FORM)
            fields.forEach { (k, v) -> multipart.addFormDataPart(k, v) }
            files.forEach { part ->
                multipart.addFormDataPart(
                    part.fieldName,
                    part.fileName,
                    part.bytes.toRequestBody(part.mimeType.toMediaType())
                )
            }
            val reqBuilder = Request.Builder()
                .url(url)
                .header("Accept", "application/json")
                .header("User-Agent", "")
            if (!accessToken.isNullOrBlank()) {
                reqBuilder.header("Authorization", "Bearer $accessToken")
            }
            val body = multipart.build()
            // The method name is matched after upper-casing; anything other than PATCH or PUT, GET
            // included, is sent as POST.
            when (method.uppercase()) {
                "PATCH" -> reqBuilder.patch(body)
                "PUT" -> reqBuilder.put(body)
                else -> reqBuilder.post(body)
            }
            val response = client!!.newCall(reqBuilder.build()).execute()
            val code = response.code
            val text = response.body?.string().orEmpty()
            response.close()

            // With auth set, a 401 gets one refresh and replay. If that fails, the session is
            // cleared, ExecuteMultipartAuthExpiredAction is posted, and the 401 is returned as
            // HttpError.
            if (code == 401 && auth && !retriedAfterRefresh) {
                if (tryRefreshTokenSync()) {
                    return executeMultipartSync(method, path, fields, files, auth, true)
                }
                logout()
                AndroidUtilities.runOnUIThread(ExecuteMultipartAuthExpiredAction)
            }

            if (code !in 200..299) {
                return Result.failure(HttpError(code, extractErrorMessage(text, code)))
            }
            when {
                text.isBlank() -> JSONObject()
                text.trim().startsWith("[") -> JSONObject().put("results", JSONArray(text.trim()))
                else -> JSONObject(text.trim())
            }
        }.onFailure { Log.e(TAG, "Multipart $method $path failed: ${it.message}") }
            .recoverCatching {
                throw Exception("خطا در آپلود فایل به سرور.")
            }
    }

    /**
     * getJson, postJson, patchJson and deleteJson differ only in the HTTP method. Each runs
     * executeJsonSync through runAsync and returns at once.
     */
    fun getJson(path: String, auth: Boolean = true, onDone: (Result<JSONObject>) -> Unit) {
        runAsync({ executeJsonSync("GET", path, auth = auth) }, onDone)
    }

    fun postJson(path: String, body: JSONObject, auth: Boolean = true, onDone: (Result<JSONObject>) -> Unit) {
        runAsync({ executeJsonSync("POST", path, body, auth) }, onDone)
    }

    fun patchJson(path: String, body: JSONObject, auth: Boolean = true, onDone: (Result<JSONObject>) -> Unit) {
        runAsync({ executeJsonSync("PATCH", path, body, auth) }, onDone)
    }

    /**
     * The body is optional here and is sent only when given.
     */
    fun deleteJson(path: String, body: JSONObject? = null, auth: Boolean = true, onDone: (Result<JSONObject>) -> Unit) {
        runAsync({ executeJsonSync("DELETE", path, body, auth) }, onDone)
    }

    /**
     * Defaults to POST; PATCH and PUT are passed through for updates such as updateMeProfile and
     * saveProductMultipart.
     */
    fun postMultipart(
        path: String,
        fields: Map<String, String> = emptyMap(),
        files: List<MultipartFilePart> = emptyList(),
        method: String = "POST",
        auth: Boolean = true,
        onDone: (Result<JSONObject>) -> Unit
    ) {
        runAsync({ executeMultipartSync(method, path, fields, files, auth) }, onDone)
    }

    /**
     * Runs the blocking call on networkExecutor and hands its Result to
     * AndroidUtilities.runOnUIThread rather than calling onDone on the pool thread. Wrappers that
     * parse inside their callback therefore parse on the thread runOnUIThread uses.
     */
    private fun runAsync(call: () -> Result<JSONObject>, onDone: (Result<JSONObject>) -> Unit) {
        networkExecutor.execute {
            val out = call()
            AndroidUtilities.runOnUIThread { onDone(out) }
        }
    }

    /**
     * Exchanges the stored refresh token for a new access token while holding refreshLock for the
     * whole exchange. The request sets skipAuthHeader and retriedAfterRefresh, so a rejected
     * refresh returns a plain failure instead of recursing or logging out. A thread that waited
     * for the lock reads refreshToken only after getting it, so it uses any token the previous
     * holder stored.
     */
    private fun tryRefreshTokenSync(): Boolean = synchronized(refreshLock) {
        val refresh = refreshToken
        // With no refresh token there is no refresh, and the caller treats the 401 as final.
        if (refresh.isNullOrBlank()) return false
        val result = executeJsonSync(
            "POST",
            "auth/token/refresh/",
            JSONObject().put("refresh", refresh),
            auth = false,
            retriedAfterRefresh = true,
            skipAuthHeader = true
        )
        val data = result.getOrNull() ?: return false
        val newAccess = data.optStr("access")
        val newRefresh = data.optStr("refresh")
        // A reply without an access field counts as failure. The refresh token is replaced only
        // when the reply carries a new non-blank one; otherwise the old one is kept.
        if (newAccess.isNullOrBlank()) return false
        accessToken = newAccess
        if (!newRefresh.isNullOrBlank()) refreshToken = newRefresh
        return true
    }

    /**
     * Encodes a value as application/x-www-form-urlencoded UTF-8, so "a b&c" becomes "a+b%26c".
     * The raw value is used only if encoding throws.
     */
    private fun encodeUrlParam(raw: String): String =
        runCatching { URLEncoder.encode(raw, "UTF-8") }.getOrDefault(raw)

    /**
     * The normalized number is sent under both phone and phone_number. With auth = false, a 401
     * can still trigger a refresh but never clears the session.
     */
    fun sendOtp(phone: String, onDone: (Result<JSONObject>) -> Unit) {
        val normalized = AndroidUtilities.normalizePhone(phone)
        val body = JSONObject()
            .put("phone", normalized)
            .put("phone_number", normalized)
        runAsync({ executeJsonSync("POST", "auth/otp/send/", body, auth = false) }, onDone)
    }

    fun verifyOtp(phone: String, code: String, onDone: (Result<JSONObject>) -> Unit) {
        val normalized = AndroidUtilities.normalizePhone(phone)
        val body = JSONObject()
            .put("phone", normalized)
            .put("phone_number", normalized)
            .put("code", code.trim())
        // storeSession runs on the pool thread before onDone is posted, so the session is saved by
        // the time the callback sees the result.
        runAsync({ storeSession(executeJsonSync("POST", "auth/otp/verify/", body, auth = false)) }, onDone)
    }

    fun verifyTwoFactor(twoFaToken: String, code: String, onDone: (Result<JSONObject>) -> Unit) {
        val body = JSONObject()
            .put("twofa_token", twoFaToken)
            .put("code", code.trim())
        runAsync({ storeSession(executeJsonSync("POST", "auth/2fa/verify/", body, auth = false)) }, onDone)
    }

    fun registerWithOtp(
        registerToken: String,
        username: String,
        businessName: String,
        province: String,
        city: String,
        onDone: (Result<JSONObject>) -> Unit
    ) {
        val body = JSONObject()
            .put("register_token", registerToken)
            .put("username", username.trim())
            .put("business_name", businessName.trim())
            .put("province", province.trim())
            .put("city", city.trim())
        runAsync({ storeSession(executeJsonSync("POST", "auth/otp/register/", body, auth = false)) }, onDone)
    }

    /**
     * Keeps the tokens and user of a sign-in answer (OTP verify, 2FA verify, register). An answer
     * without an access token (2FA or registration still needed) leaves the session as it was.
     */
    private fun storeSession(result: Result<JSONObject>): Result<JSONObject> {
        // Only a successful reply with a non-blank access token changes the session. The refresh
        // token is overwritten with whatever the refresh field holds, blank when absent. A missing
        // user object leaves the identity fields untouched, and any push token stored before
        // sign-in is then sent.
        result.getOrNull()?.let { json ->
            val access = json.optStr("access")
            if (access.isNotBlank()) {
                accessToken = access
                refreshToken = json.optStr("refresh")
                saveUserObj(json.optJSONObject("user"))
                registerPendingPushIfAny()
            }
        }
        return result
    }

    /**
     * POSTs an empty object; the reply passes through LogoutAllDevicesCallback before it reaches
     * onDone.
     */
    fun logoutAllDevices(onDone: (Result<JSONObject>) -> Unit) {
        postJson("auth/logout-all/", JSONObject(), onDone = LogoutAllDevicesCallback(onDone))
    }

    /**
     * Sends the normalized new number; the stored phone changes only after verifyChangePhoneOtp
     * succeeds.
     */
    fun sendChangePhoneOtp(newPhone: String, onDone: (Result<JSONObject>) -> Unit) {
        val phone = AndroidUtilities.normalizePhone(newPhone)
        postJson("users/change_phone/", JSONObject().put("phone_number", phone), onDone = onDone)
    }

    fun verifyChangePhoneOtp(
        newPhone: String,
        code: String,
        onDone: (Result<JSONObject>) -> Unit,
    ) {
        val phone = AndroidUtilities.normalizePhone(newPhone)
        val body = JSONObject()
            .put("phone", phone)
            .put("phone_number", phone)
            .put("code", code.trim())
        // On success the stored phone becomes the normalized number and any pending push token is
        // sent, both before onDone sees the result. On failure nothing stored changes.
        postJson("users/verify_phone/", body) { result ->
            result.onSuccess {
                currentPhone = phone
                registerPendingPushIfAny()
            }
            onDone(result)
        }
    }

    /**
     * Account deletion takes two calls: this one requests the code and confirmDeleteAccountOtp
     * sends it. Neither clears the stored session.
     */
    fun requestDeleteAccountOtp(onDone: (Result<JSONObject>) -> Unit) {
        postJson("users/request_delete_account/", JSONObject(), onDone = onDone)
    }

    fun confirmDeleteAccountOtp(code: String, onDone: (Result<JSONObject>) -> Unit) {
        val body = JSONObject().put("code", code.trim())
        postJson("users/delete_account/", body, onDone = onDone)
    }

    /**
     * Fire-and-forget call, skipped when there is no session; its result is ignored.
     */
    fun sendHeartbeat() {
        if (!isAuthenticated()) return
        postJson("users/heartbeat/", JSONObject()) { }
    }

    /**
     * Sends the push token that registerPushToken stored earlier and deletes it from preferences
     * when the callback reports success. Without a session, registerPushToken reports success at
     * once with no request, so the stored token is deleted in that case too.
     */
    internal fun registerPendingPushIfAny() {
        val prefs = prefs ?: return
        val token = prefs.getString("fcm_token", "") ?: ""
        if (token.isBlank()) return
        registerPushToken(token) { result ->
            result.onSuccess { prefs.edit().remove("fcm_token").apply() }
        }
    }

    /**
     * Always stores the token first, and only registerPendingPushIfAny removes it afterwards.
     * Without a session, onDone gets an empty success synchronously on the calling thread and
     * nothing is sent.
     */
    fun registerPushToken(token: String, onDone: (Result<JSONObject>) -> Unit = { }) {
        prefs?.edit()?.putString("fcm_token", token)?.apply()
        if (!isAuthenticated()) {
            onDone(Result.success(JSONObject()))
            return
        }
        val body = JSONObject()
            .put("token", token)
            .put("platform", "android")
        postJson("push/register/", body, onDone = onDone)
    }


    /**
     * UserDto.fromJson runs inside mapCatching, so a parse exception arrives as a failure instead
     * of being thrown.
     */
    fun fetchMe(onDone: (Result<UserDto>) -> Unit) {
        getJson("users/me/", true) { result ->
            onDone(result.mapCatching { UserDto.fromJson(it) })
        }
    }

    fun updateMeProfile(
        fields: Map<String, String>,
        avatarFile: AndroidUtilities.PickedFileData? = null,
        onDone: (Result<UserDto>) -> Unit,
    ) {
        // With an avatar, the fields and the image go as one multipart PATCH; without one, the
        // fields go as a JSON PATCH of string values. Either way users/me/ is updated in a single
        // request.
        if (avatarFile != null) {
            postMultipart(
                "users/me/",
                fields,
                listOf(
                    MultipartFilePart("avatar", avatarFile.fileName, avatarFile.mimeType, avatarFile.bytes),
                ),
                "PATCH",
                onDone = UpdateMeProfileCallback(onDone),
            )
        } else {
            val body = JSONObject()
            fields.forEach { (key, value) -> body.put(key, value) }
            patchJson("users/me/", body, onDone = UpdateMeProfileJsonCallback(onDone))
        }
    }

    fun fetchProfile(username: String, onDone: (Result<JSONObject>) -> Unit) {
        // The name is trimmed, a leading @ is dropped and the rest URL-encoded, so "@ab c"
        // requests users/by_username/ab+c/.
        val safe = encodeUrlParam(username.trim().removePrefix("@"))
        getJson("users/by_username/$safe/", false, onDone)
    }

    fun fetchProfileDetail(username: String, onDone: (Result<ProfileDetailDto>) -> Unit) {
        fetchProfile(username) { result ->
            onDone(result.mapCatching { ProfileDetailDto.fromJson(it) })
        }
    }

    /**
     * The followers and following lists pass the body with the keys results and users to
     * JsonListExtractor and map each entry with UserDto.fromJson.
     */
    fun fetchFollowers(userId: Int, page: Int = 1, onDone: (Result<List<UserDto>>) -> Unit) {
        getJson("users/$userId/followers/?page=$page", false) { result ->
            onDone(result.mapCatching { json ->
                JsonListExtractor.extract(json, "results", "users").map(UserDto::fromJson)
            })
        }
    }

    fun fetchFollowing(userId: Int, page: Int = 1, onDone: (Result<List<UserDto>>) -> Unit) {
        getJson("users/$userId/following/?page=$page", false) { result ->
            onDone(result.mapCatching { json ->
                JsonListExtractor.extract(json, "results", "users").map(UserDto::fromJson)
            })
        }
    }

    fun toggleFollowUser(identifier: String, onDone: (Result<JSONObject>) -> Unit) {
        postJson("users/${encodeUrlParam(identifier.trim().removePrefix("@"))}/toggle_follow/", JSONObject(), onDone = onDone)
    }

    /**
     * verified is always in the query, set to 1 or left empty; q and city are added only when
     * non-blank. verifiedOnly = false with query "x" and a blank city gives
     * tailors/?verified=&q=x.
     */
    fun fetchTailors(verifiedOnly: Boolean = true, query: String = "", city: String = "", onDone: (Result<List<UserDto>>) -> Unit) {
        val endpoint = buildString {
            append("tailors/?verified=")
            append(if (verifiedOnly) "1" else "")
            if (query.isNotBlank()) append("&q=").append(encodeUrlParam(query))
            if (city.isNotBlank()) append("&city=").append(encodeUrlParam(city))
        }
        getJson(endpoint, false) { result ->
            onDone(result.mapCatching { json ->
                JsonListExtractor.extract(json, "results").map(UserDto::fromJson)
            })
        }
    }

    fun fetchHomeFeed(category: String = "", page: Int = 1, onDone: (Result<JSONObject>) -> Unit) {
        // A blank category or the literal all label sends no category filter.
        val endpoint = "home/super/?page=$page" + if (category.isBlank() || category == "همه") "" else "&category=${encodeUrlParam(category)}"
        getJson(endpoint, false, onDone)
    }

    fun fetchPostDetail(postId: Int, onDone: (Result<JSONObject>) -> Unit) {
        getJson("posts/$postId/", false, onDone)
    }

    fun toggleLikePost(postId: Int, currentlyLiked: Boolean, onDone: (Result<JSONObject>) -> Unit) {
        // The endpoint follows the state the caller showed before the tap: a liked post goes to
        // unlike, any other to like.
        val path = if (currentlyLiked) "posts/$postId/unlike/" else "posts/$postId/like/"
        postJson(path, JSONObject(), onDone = onDone)
    }

    fun toggleSavePost(postId: Int, currentlySaved: Boolean, onDone: (Result<JSONObject>) -> Unit) {
        // Same rule as toggleLikePost: a saved post goes to unsave, any other to save.
        val path = if (currentlySaved) "posts/$postId/unsave/" else "posts/$postId/save/"
        postJson(path, JSONObject(), onDone = onDone)
    }

    fun createPostMultipart(
        mediaFiles: List<AndroidUtilities.PickedFileData>,
        caption: String,
        category: String = "dastdoz",
        location: String = "",
        acceptsSimilarOrders: Boolean = true,
        onDone: (Result<PostDto>) -> Unit,
    ) {
        // All form values are strings: the boolean goes as "true" or "false", and location is sent
        // only when non-blank.
        val fieldMap = mutableMapOf<String, String>()
        fieldMap["caption"] = caption.trim()
        fieldMap["category"] = category
        fieldMap["accepts_similar_orders"] = acceptsSimilarOrders.toString()
        if (location.isNotBlank()) fieldMap["location"] = location.trim()

        // Each picked file becomes one part under the shared field name media, in list order.
        val fileParts = mediaFiles.mapIndexed { i, file ->
            if (i == 0) file.mimeType.startsWith("video/")
            MultipartFilePart("media", file.fileName, file.mimeType, file.bytes)
        }
        postMultipart("posts/", fieldMap, fileParts) { result ->
            onDone(result.mapCatching { PostDto.fromJson(it) })
        }
    }

    fun deletePost(postId: Int, onDone: (Result<JSONObject>) -> Unit) {
        deleteJson("posts/$postId/", onDone = onDone)
    }

    fun createStoryMultipart(
        file: AndroidUtilities.PickedFileData,
        caption: String = "",
        acceptsSimilarOrders: Boolean = false,
        onDone: (Result<StoryDto>) -> Unit,
    ) {
        // The part's field name follows the MIME type: a type starting with video/ goes under
        // video, any other under image.
        val isVideo = file.mimeType.startsWith("video/")
        val fieldName = if (isVideo) "video" else "image"
        postMultipart(
            "stories/",
            mapOf(
                "caption" to caption.trim(),
                "accepts_similar_orders" to acceptsSimilarOrders.toString(),
            ),
            listOf(MultipartFilePart(fieldName, file.fileName, file.mimeType, file.bytes)),
        ) { result ->
            onDone(result.mapCatching { StoryDto.fromJson(it) })
        }
    }

    /**
     * Fire-and-forget call, skipped without a session; its result is ignored.
     */
    fun markStoryViewed(storyId: Int) {
        if (!isAuthenticated()) return
        postJson("stories/$storyId/view/", JSONObject()) { }
    }

    fun deleteStory(storyId: Int, onDone: (Result<JSONObject>) -> Unit) {
        deleteJson("stories/$storyId/", onDone = onDone)
    }

    fun fetchPostComments(postId: Int, page: Int = 1, onDone: (Result<JSONObject>) -> Unit) {
        getJson("posts/$postId/comments/?page=$page", false, onDone)
    }

    fun addComment(postId: Int, text: String, parentId: Int = 0, onDone: (Result<JSONObject>) -> Unit) {
        val body = JSONObject().put("post", postId).put("text", text.trim())
        // A positive parentId posts a reply to that comment; 0 or less posts a top-level comment.
        if (parentId > 0) body.put("parent", parentId)
        postJson("comments/", body, onDone = onDone)
    }

    fun searchGlobal(query: String, onDone: (Result<JSONObject>) -> Unit) {
        getJson("search/?q=${encodeUrlParam(query)}", false, onDone)
    }

    /**
     * Posts a crash report on the calling thread, so it blocks until the request ends or the
     * client timeouts fire. runCatching discards any exception and the request's result, so
     * nothing is thrown back. The stack trace is cut to 3500 characters, and the version fields
     * are fixed constants.
     */
    fun reportCrashSync(throwable: Throwable, screen: String = "global") {
        runCatching {
            val payload = JSONObject()
                .put("error_type", throwable::class.java.simpleName)
                .put("message", throwable.message ?: "Unknown crash")
                .put("stack_trace", Log.getStackTraceString(throwable).take(3500))
                .put("screen", screen)
                .put("app_version", "6.3.0")
                .put("version_code", 5396)
                .put("android_version", Build.VERSION.RELEASE)
                .put("device_model", Build.MANUFACTURER + " " + Build.MODEL)
            // With auth = false, a 401 may refresh the token and otherwise falls back to a retry
            // without a token; it never clears the session.
            executeJsonSync(
                method = "POST",
                path = "client-crash/",
                body = payload,
                auth = false,
            )
        }
    }

    /**
     * Runs on networkExecutor and posts onDone with null when the request fails, when the server
     * reports no newer build, or when has_update is false. The installed version code is fixed at
     * 5396 here.
     */
    fun checkUpdate(onDone: (AppUpdateInfo?) -> Unit) {
        networkExecutor.execute {
            val url = "app/ota/check/?platform=android&version_code=5396"
            val result = executeJsonSync("GET", url, body = null, auth = false)
            val body = result.getOrNull()
            val updateInfo = if (body != null) {
                val latest = body.optIntSafe("latest_version_code", 0)
                // An update needs latest_version_code above 5396 and a has_update that is not
                // false; a missing has_update counts as true. Latest 5400 without has_update gives
                // an update; latest 5396 gives null. is_force_update wins over force_update, which
                // defaults to false.
                if (latest > 5396 && body.optBoolSafe("has_update", true)) {
                    AppUpdateInfo(
                        latest,
                        body.optStr("latest_version_name", "6.3.0"),
                        AndroidUtilities.resolveMediaUrl(body.optStr("apk_url").ifBlank { "https://downloads.example/download/android/app.apk" }),
                        body.optStr("release_notes", "نسخه جدید نژوا آماده نصب است"),
                        body.optBoolSafe("is_force_update", body.optBoolSafe("force_update", false)),
                    )
                } else {
                    null
                }
            } else {
                null
            }
            AndroidUtilities.runOnUIThread { onDone(updateInfo) }
        }
    }

    // ── فید تبلیغات اسپانسری ───────────
    // بدون توکن درخواست می‌شود.
    fun fetchSponsoredAds(onDone: (Result<List<SponsoredAdDto>>) -> Unit) =
        getJson("ads/api/feed/", false) { result ->
            onDone(result.mapCatching { b ->
                if (!b.optBoolean("ok", false)) error(b.optString("error", "failed"))
                // The body must carry ok: true, otherwise error() turns the server's error text
                // into a failure; a missing ads array gives an empty list. Entries are read with
                // plain optString and optInt, not optStr, so the null and none filtering does not
                // apply, and the DTO is built here rather than by parseAdDto.
                val arr = b.optJSONArray("ads") ?: return@mapCatching emptyList()
                (0 until arr.length()).map { i ->
                    val o = arr.getJSONObject(i)
                    SponsoredAdDto(
                        id = o.optInt("id"),
                        adType = o.optString("ad_type", "promoted_post"),
                        title = o.optString("title"),
                        caption = o.optString("caption"),
                        ctaText = o.optString("cta_text").ifBlank { "مشاهده" },
                        imageUrl = o.optString("image_url"),
                        targetUrl = o.optString("link_url"),
                        advertiserName = o.optString("author_name"),
                        advertiserAvatar = o.optString("author_avatar"),
                        promotedViews = o.optInt("promoted_views"),
                        viewsDelivered = o.optInt("views_delivered"),
                        sourceCreatedAt = o.optString("source_created_at")
                    )
                }
            })
        }

    // ثبت نمایش تبلیغ‌ها — بهترین‌تلاش؛ لاگین لازم نیست.
    fun recordAdImpressions(ids: List<Int>) {
        // An empty list sends nothing; the ids go as a JSON array with auth = false, and the
        // result is ignored.
        if (ids.isEmpty()) return
        postJson("ads/api/impression/",
            JSONObject().put("ids", JSONArray().apply { ids.forEach { put(it) } }),
            false) { }
    }

    // ترویج محتوای خود کاربر (پست یا محصول)؛ post_id و product_id فقط وقتی مثبت باشند فرستاده می‌شوند.
    fun promoteContent(
        adType: String,
        targetViews: Int,
        postId: Int = 0,
        productId: Int = 0,
        title: String,
        caption: String,
        ctaText: String = "مشاهده و سفارش",
        onDone: (Result<JSONObject>) -> Unit
    ) = postJson("ads/api/promote/", JSONObject().apply {
        // ad_type, target_views, title, caption and cta_text are always sent.
        put("ad_type", adType)
        put("target_views", targetViews)
        put("title", title)
        put("caption", caption)
        put("cta_text", ctaText)
        if (postId > 0) put("post_id", postId)
        if (productId > 0) put("product_id", productId)
    }, onDone = onDone)

    // ── Chat ──────────────────────────────────────────────────────────
    fun fetchChatFull(onDone: (Result<JSONObject>) -> Unit) = getJson("chat/full/", true, onDone)

    /**
     * user_id is sent only when positive and username only when non-blank, without a leading @.
     * The reply is parsed with parseDialogDto.
     */
    fun openChatRoom(userId: Int = 0, username: String = "", onDone: (Result<DialogDto>) -> Unit) {
        val body = JSONObject()
        if (userId > 0) body.put("user_id", userId)
        if (username.isNotBlank()) body.put("username", username.trim().removePrefix("@"))
        postJson("chat-rooms/open/", body) { result -> onDone(result.mapCatching { b -> parseDialogDto(b) }) }
    }

    /**
     * Pages of 60 messages. after_id and before_id are added only when positive, so afterId 10
     * gives chat-rooms/{roomId}/messages/?page_size=60&after_id=10.
     */
    fun fetchMessages(roomId: Int, afterId: Int = 0, beforeId: Int = 0, onDone: (Result<JSONObject>) -> Unit) {
        val params = buildString {
            append("chat-rooms/$roomId/messages/?page_size=60")
            if (afterId  > 0) append("&after_id=$afterId")
            if (beforeId > 0) append("&before_id=$beforeId")
        }
        getJson(params, true, onDone)
    }

    /**
     * Read and delivered receipts are fire-and-forget and skipped without a session or for a room
     * id of 0 or less.
     */
    fun markChatRoomRead(roomId: Int) {
        if (!isAuthenticated() || roomId <= 0) return
        postJson("chat-rooms/$roomId/mark_read/", JSONObject()) { }
    }

    fun markChatRoomDelivered(roomId: Int) {
        if (!isAuthenticated() || roomId <= 0) return
        postJson("chat-rooms/$roomId/mark_delivered/", JSONObject()) { }
    }

    // حذف گفت‌وگو؛ for_both برای حذف از سمت هر دو طرف.
    fun deleteChatRoom(roomId: Int, forBoth: Boolean = false, onDone: (Result<JSONObject>) -> Unit) =
        postJson("chat-rooms/$roomId/delete_room/", JSONObject().put("for_both", forBoth), onDone = onDone)

    // ── Messages ──────────────────────────────────────────────────
    fun sendChatMessage(roomId: Int, text: String, clientUuid: String = UUID.randomUUID().toString(), replyToId: Int = 0, onDone: (Result<ChatMessageDto>) -> Unit) {
        // clientUuid defaults to a new random UUID on each call. parseMessageDto copies the
        // reply's client_uuid into the DTO, so a caller that passes its own value can match the
        // reply to a message it already shows. reply_to is sent only when positive.
        val body = JSONObject().put("chat_room", roomId).put("text", text).put("client_uuid", clientUuid)
        if (replyToId > 0) body.put("reply_to", replyToId)
        postJson("messages/", body) { result -> onDone(result.mapCatching { parseMessageDto(it) }) }
    }

    /**
     * Same fields as sendChatMessage, all as strings, with the caption as text and the file under
     * the field name file.
     */
    fun sendChatMedia(roomId: Int, file: AndroidUtilities.PickedFileData, caption: String = "", clientUuid: String = UUID.randomUUID().toString(), replyToId: Int = 0, onDone: (Result<ChatMessageDto>) -> Unit) {
        val fields = mutableMapOf("chat_room" to roomId.toString(), "text" to caption, "client_uuid" to clientUuid)
        if (replyToId > 0) fields["reply_to"] = replyToId.toString()
        postMultipart(
            "messages/",
            fields,
            listOf(MultipartFilePart("file", file.fileName, file.mimeType, file.bytes)),
            onDone = { result -> onDone(result.mapCatching { parseMessageDto(it) }) }
        )
    }

    /**
     * PATCHes only the text and parses the returned message.
     */
    fun editChatMessage(messageId: Int, newText: String, onDone: (Result<ChatMessageDto>) -> Unit) =
        patchJson("messages/$messageId/", JSONObject().put("text", newText)) { result -> onDone(result.mapCatching { parseMessageDto(it) }) }

    /**
     * Deleting for everyone is a POST action on the message; otherwise the message gets an HTTP
     * DELETE.
     */
    fun deleteChatMessage(messageId: Int, forEveryone: Boolean = false, onDone: (Result<JSONObject>) -> Unit) {
        if (forEveryone) {
            postJson("messages/$messageId/delete_for_everyone/", JSONObject(), onDone = onDone)
        } else {
            deleteJson("messages/$messageId/", onDone = onDone)
        }
    }

    // ── WebSocket listeners ────────────────


    fun addWsListener(l: (JSONObject) -> Unit) { wsListeners.add(l) }
    /**
     * Removal matches by equals, so the same lambda instance that was added must be passed in.
     */
    fun removeWsListener(l: (JSONObject) -> Unit) { wsListeners.remove(l) }

    /**
     * Goes over HTTP through sendChatMessage with the caller's uuid; the result is dropped.
     */
    fun sendWsChatMessage(roomId: Int, text: String, clientUuid: String) {
        sendChatMessage(roomId, text, clientUuid, onDone = {})
    }

    // ── Notifications ─────────────────────────────────────────────────
    fun fetchNotifications(kind: String = "all", onDone: (Result<JSONObject>) -> Unit) =
        getJson(if (kind == "all") "notifications/full/" else "notifications/full/?kind=$kind", true, onDone)

    // علامت‌زدن همهٔ اعلان‌ها به‌عنوان خوانده‌شده.
    fun markAllNotificationsRead(onDone: (Result<JSONObject>) -> Unit = {}) =
        postJson("notifications/full/", JSONObject(), onDone = onDone)

    // ── Wallet ────────────────────────────────────────────────────────
    fun fetchWalletSummary(onDone: (Result<JSONObject>) -> Unit) = getJson("wallet/summary/", true, onDone)

    /**
     * The amount is sent as given, in rials, with mobile set to true.
     */
    fun requestWalletTopup(amountRial: Long, onDone: (Result<JSONObject>) -> Unit) =
        postJson("wallet-transactions/charge/", JSONObject().put("amount", amountRial).put("mobile", true), onDone = onDone)

    fun requestWalletTransfer(
        amountRial: Long,
        holderName: String,
        cardNumber: String,
        sheba: String,
        onDone: (Result<JSONObject>) -> Unit
    ) {
        // All three account fields are always sent, trimmed; the one-argument overload below fills
        // one of card_number and sheba and leaves the other empty.
        val body = JSONObject()
            .put("amount", amountRial)
            .put("holder_name", holderName.trim())
            .put("card_number", cardNumber.trim())
            .put("sheba", sheba.trim())
        postJson("wallet-transactions/withdraw/", body, onDone = onDone)
    }

    // ورودی با پیشوند IR => شبا، در غیر این صورت شماره کارت.
    fun requestWalletTransfer(amountRial: Long, cardOrSheba: String, onDone: (Result<JSONObject>) -> Unit) {
        // The input is trimmed and upper-cased first, so "ir12..." is sent as sheba "IR12..." and
        // "1234..." as a card number.
        val raw = cardOrSheba.trim().uppercase()
        val isSheba = raw.startsWith("IR")
        // The holder name is the stored display name, or the username when that is blank.
        val fallbackName = currentDisplayName.ifBlank { currentUsername }
        requestWalletTransfer(
            amountRial = amountRial,
            holderName = fallbackName,
            cardNumber = if (isSheba) "" else raw,
            sheba = if (isSheba) raw else "",
            onDone = onDone
        )
    }

    /**
     * tab and roleAs go into the query unencoded; as is added only for a non-blank roleAs.
     */
    fun fetchWorkbench(tab: String, roleAs: String = "", onDone: (Result<JSONObject>) -> Unit) {
        val params = buildString {
            append("workbench/?tab=$tab")
            if (roleAs.isNotBlank()) append("&as=$roleAs")
        }
        getJson(params, true, onDone)
    }

    fun fetchTailorDashboard(onDone: (Result<JSONObject>) -> Unit) =
        getJson("tailor/dashboard/", true, onDone)

    // Open requisitions marketplace — category/city filters
    fun fetchOpenRequisitions(category: String = "", city: String = "", onDone: (Result<JSONObject>) -> Unit) {
        // Each filter ends with &, and trailing ? and & are trimmed before the call. No filters
        // give orders/open_orders/, and a city X alone gives orders/open_orders/?city=X. The all
        // label counts as no category.
        val params = buildString {
            append("orders/open_orders/?")
            if (category.isNotBlank() && category != "همه") append("category=${encodeUrlParam(category)}&")
            if (city.isNotBlank()) append("city=${encodeUrlParam(city)}&")
        }
        getJson(params.trimEnd('?', '&'), false, onDone)   // public list — no auth required
    }

    // Full order detail
    fun fetchOrderDetail(orderId: Int, onDone: (Result<OrderDetailDto>) -> Unit) =
        getJson("orders/$orderId/", true) { result -> onDone(result.mapCatching { b -> parseOrderDetailDto(b) }) }

    // Create an order (multipart, with optional images)
    fun createLegacyOrder(
        title: String,
        clothingType: String,
        description: String,
        budgetRial: Long,
        targetTailorId: Int = 0,
        addressId: Int = 0,
        city: String = "",
        province: String = "",
        measurementsJson: String = "{}",
        images: List<AndroidUtilities.PickedFileData> = emptyList(),
        onDone: (Result<OrderDto>) -> Unit
    ) {
        // Form values are strings; measurements is sent as raw JSON text, {} by default.
        val fields = mutableMapOf(
            "title"        to title.trim(),
            "clothing_type" to clothingType.trim(),
            "description"  to description.trim(),
            "budget"       to budgetRial.toString(),
            "measurements" to measurementsJson
        )
        // tailor and address are sent only for positive ids, city and province only when
        // non-blank.
        if (targetTailorId > 0) fields["tailor"] = targetTailorId.toString()
        if (addressId      > 0) fields["address"] = addressId.toString()
        if (city.isNotBlank()) fields["city"] = city.trim()
        if (province.isNotBlank()) fields["province"] = province.trim()

        // Each image becomes a part under images, in list order.
        val fileParts = images.map { f ->
            MultipartFilePart("images", f.fileName, f.mimeType, f.bytes)
        }
        // The created order is parsed with the username stored when the reply arrives.
        postMultipart("orders/", fields, fileParts, onDone = { result -> onDone(result.mapCatching { parseOrderDto(it, currentUsername) }) })
    }

    fun volunteerForOrder(
        orderId: Int,
        priceRial: Long,
        days: Int,
        message: String,
        onDone: (Result<JSONObject>) -> Unit
    ) = postJson(
        "orders/$orderId/volunteer/",
        JSONObject().put("price", priceRial).put("days", days).put("message", message.trim()),
        onDone = onDone
    )

    /**
     * Accepts a product wrapped under product or given as the top-level object.
     */
    private fun saveProductMultipartCallback(onDone: (Result<ProductDto>) -> Unit): (Result<JSONObject>) -> Unit = { result ->
        onDone(result.mapCatching { json ->
            parseProductDto(json.optJSONObject("product") ?: json)
        })
    }

    /**
     * The agreed price and days are sent only when positive, so the defaults post an empty object.
     */
    fun acceptOrder(
        orderId: Int,
        finalPriceRial: Long = 0L,
        finalDays: Int = 0,
        onDone: (Result<JSONObject>) -> Unit
    ) {
        val body = JSONObject()
        if (finalPriceRial > 0) body.put("final_price", finalPriceRial)
        if (finalDays > 0) body.put("final_days", finalDays)
        postJson("orders/$orderId/accept/", body = body, onDone = onDone)
    }

    fun confirmAgreementOrder(orderId: Int, onDone: (Result<JSONObject>) -> Unit) =
        postJson("orders/$orderId/confirm_agreement/", JSONObject(), onDone = onDone)

    fun addOrderProgress(
        orderId: Int,
        stage: String,
        percent: Int,
        text: String,
        media: List<AndroidUtilities.PickedFileData> = emptyList(),
        onDone: (Result<JSONObject>) -> Unit
    ) {
        // percent is clamped to 0..100 before sending, so 130 goes as "100" and -5 as "0".
        val fields = mapOf(
            "stage" to stage,
            "percent" to percent.coerceIn(0, 100).toString(),
            "text" to text.trim()
        )
        // Each picked file becomes one part under media.
        val files = media.map { picked ->
            MultipartFilePart(
                fieldName = "media",
                fileName = picked.fileName,
                mimeType = picked.mimeType,
                bytes = picked.bytes
            )
        }
        postMultipart("orders/$orderId/progress/", fields, files, onDone = onDone)
    }

    fun markOrderReadyForShipping(orderId: Int, onDone: (Result<JSONObject>) -> Unit) =
        postJson("orders/$orderId/mark_ready_for_shipping/", JSONObject(), onDone = onDone)

    fun createOrderShipment(
        orderId: Int,
        method: String,
        carrier: String,
        trackingCode: String,
        direction: String = "to_customer",
        onDone: (Result<JSONObject>) -> Unit
    ) {
        // All four shipment fields are sent as given; direction defaults to to_customer.
        val body = JSONObject()
            .put("method", method)
            .put("carrier", carrier)
            .put("tracking_code", trackingCode)
            .put("direction", direction)
        postJson("orders/$orderId/create_shipment/", body, onDone = onDone)
    }

    fun confirmOrderDelivery(
        orderId: Int,
        approved: Boolean = true,
        note: String = "",
        onDone: (Result<JSONObject>) -> Unit
    ) {
        // approved = true sends the choice "approved", false sends "problem"; the note is trimmed
        // and always sent.
        val body = JSONObject()
            .put("choice", if (approved) "approved" else "problem")
            .put("note", note.trim())
        postJson("orders/$orderId/confirm_delivery/", body, onDone = onDone)
    }

    fun requestOrderRevision(
        orderId: Int,
        reason: String,
        description: String,
        onDone: (Result<JSONObject>) -> Unit
    ) {
        val body = JSONObject()
            .put("reason", reason.trim())
            .put("description", description.trim())
        postJson("orders/$orderId/request_revision/", body, onDone = onDone)
    }

    /**
     * kind defaults to full and is sent as given.
     */
    fun payOrderWallet(orderId: Int, kind: String = "full", onDone: (Result<JSONObject>) -> Unit) {
        postJson("orders/$orderId/pay-wallet/", JSONObject().put("kind", kind), onDone = onDone)
    }

    /**
     * Starts a gateway payment with mobile set to true; the reply is passed back unparsed.
     */
    fun startOrderGatewayPayment(
        orderId: Int,
        kind: String = "full",
        onDone: (Result<JSONObject>) -> Unit
    ) {
        postJson(
            "orders/$orderId/start_payment/",
            JSONObject().put("kind", kind).put("mobile", true),
            onDone = onDone
        )
    }

    fun submitDispute(
        orderId: Int,
        reason: String,
        description: String,
        onDone: (Result<JSONObject>) -> Unit
    ) {
        val body = JSONObject()
            .put("reason", reason.trim())
            .put("description", description.trim())
        postJson("orders/$orderId/open_dispute/", body, onDone = onDone)
    }

    fun submitOrderRating(
        orderId: Int,
        score: Int,
        comment: String,
        onDone: (Result<JSONObject>) -> Unit
    ) {
        // score is clamped to 1..5, so 0 goes as 1 and 9 as 5.
        val body = JSONObject()
            .put("order", orderId)
            .put("score", score.coerceIn(1, 5))
            .put("comment", comment.trim())
        postJson("order-ratings/", body, onDone = onDone)
    }

    /**
     * Same clamping and trimming as submitOrderRating, keyed by tailor_id.
     */
    fun submitTailorRating(
        tailorId: Int,
        score: Int,
        comment: String,
        onDone: (Result<JSONObject>) -> Unit
    ) {
        val body = JSONObject()
            .put("tailor_id", tailorId)
            .put("score", score.coerceIn(1, 5))
            .put("comment", comment.trim())
        postJson("tailor-ratings/", body, onDone = onDone)
    }

    fun fetchStoreProducts(
        mine: Boolean = false,
        seller: String = "",
        query: String = "",
        onDone: (Result<JSONObject>) -> Unit
    ) {
        // Each filter ends with &, then trailing ? and & are trimmed. mine with query "a" gives
        // products/?mine=1&search=a, and no filters give products/.
        val path =
            buildString {
                append("products/?")
                if (mine) append("mine=1&")
                if (seller.isNotBlank()) append("seller=${encodeUrlParam(seller)}&")
                if (query.isNotBlank()) append("search=${encodeUrlParam(query)}&")
            }.trimEnd('?', '&')
        // Only the caller's own listing uses auth, so only it clears the session on a 401 that
        // cannot be recovered.
        getJson(path, auth = mine, onDone = onDone)
    }

    fun saveProductMultipart(
        productId: Int = 0,
        title: String,
        description: String,
        priceRial: Long,
        stock: Int,
        category: String,
        isActive: Boolean = true,
        imageFile: AndroidUtilities.PickedFileData? = null,
        onDone: (Result<ProductDto>) -> Unit
    ) {
        // price, stock and is_active go as strings; category is sent untrimmed.
        val fields = mapOf(
            "title" to title.trim(),
            "description" to description.trim(),
            "price" to priceRial.toString(),
            "stock" to stock.toString(),
            "category" to category,
            "is_active" to isActive.toString()
        )
        val files = imageFile?.let {
            listOf(
                MultipartFilePart(
                    fieldName = "image",
                    fileName = it.fileName,
                    mimeType = it.mimeType,
                    bytes = it.bytes
                )
            )
        } ?: emptyList()
        // A positive productId PATCHes products/{id}/; 0 or less POSTs a new product to products/.
        postMultipart(
            path = if (productId > 0) "products/$productId/" else "products/",
            fields = fields,
            files = files,
            method = if (productId > 0) "PATCH" else "POST",
            onDone = saveProductMultipartCallback(onDone)
        )
    }

    fun deleteProduct(productId: Int, onDone: (Result<JSONObject>) -> Unit) =
        deleteJson("products/$productId/", onDone = onDone)

    /**
     * A single-product checkout, passed on as a one-item list.
     */
    fun storeCheckout(
        productId: Int,
        quantity: Int,
        addressId: Int,
        payMethod: String,
        onDone: (Result<JSONObject>) -> Unit
    ) = storeCheckoutItems(listOf(productId to quantity), addressId, payMethod, onDone)

    fun storeCheckoutItems(
        items: List<Pair<Int, Int>>,
        addressId: Int,
        payMethod: String,
        onDone: (Result<JSONObject>) -> Unit
    ) {
        // Each pair is (productId, quantity) and becomes one {product_id, quantity} object, in
        // list order.
        val itemsArray = JSONArray()
        items.forEach { (productId, quantity) ->
            itemsArray.put(JSONObject().put("product_id", productId).put("quantity", quantity))
        }
        postJson(
            "store/checkout/",
            JSONObject()
                .put("items", itemsArray)
                .put("address_id", addressId)
                .put("pay_method", payMethod)
                .put("mobile", true),
            onDone = onDone
        )
    }

    /**
     * Sends mobile true, like the other payment starts.
     */
    fun payStoreOrder(storeOrderId: Int, onDone: (Result<JSONObject>) -> Unit) {
        postJson("store-orders/$storeOrderId/pay/", JSONObject().put("mobile", true), onDone = onDone)
    }

    fun updateStoreOrderStatus(
        storeOrderId: Int,
        newStatus: String,
        trackingCode: String = "",
        onDone: (Result<JSONObject>) -> Unit
    ) {
        // tracking_code is sent only when non-blank.
        val body = JSONObject().put("status", newStatus)
        if (trackingCode.isNotBlank()) body.put("tracking_code", trackingCode.trim())
        postJson("store-orders/$storeOrderId/update_status/", body, onDone = onDone)
    }

    fun confirmStoreOrderDelivery(storeOrderId: Int, onDone: (Result<JSONObject>) -> Unit) =
        postJson("store-orders/$storeOrderId/confirm_delivery/", JSONObject(), onDone = onDone)

    fun cancelStoreOrder(storeOrderId: Int, onDone: (Result<JSONObject>) -> Unit) =
        postJson("store-orders/$storeOrderId/cancel/", JSONObject(), onDone = onDone)

    /**
     * Reads only the results array and gives an empty list when it is missing; a bare array reply
     * also works, because executeJsonSync wraps it under results.
     */
    private fun fetchTailoringRequestsCallback(onDone: (Result<List<TailoringRequestDto>>) -> Unit): (Result<JSONObject>) -> Unit = { jsonResult ->
        onDone(jsonResult.mapCatching { json ->
            json.optJSONArray("results").toTailoringList()
        })
    }

    /**
     * getJSONObject throws for a non-object entry, and mapCatching in the callback turns that into
     * a failure for the whole list.
     */
    private fun JSONArray?.toTailoringList(): List<TailoringRequestDto> =
        if (this == null) emptyList() else (0 until length()).map { parseTailoringRequestDto(getJSONObject(it)) }

    /**
     * scope goes into the query unencoded.
     */
    fun fetchTailoringRequests(scope: String = "open", onDone: (Result<List<TailoringRequestDto>>) -> Unit) {
        // Only the public "open" listing is fetched without authentication.
        getJson("tailoring/requests/?scope=$scope", auth = scope != "open", onDone = fetchTailoringRequestsCallback(onDone))
    }

    /**
     * Accepts the created request wrapped under request or given as the top-level object.
     */
    private fun createTailoringRequestCallback(onDone: (Result<TailoringRequestDto>) -> Unit): (Result<JSONObject>) -> Unit = { result ->
        onDone(result.mapCatching { json ->
            TailoringRequestDto.fromJson(json.optJSONObject("request") ?: json)
        })
    }

    fun createTailoringRequest(
        title: String,
        description: String,
        budgetMinRial: Long,
        budgetMaxRial: Long,
        city: String,
        province: String,
        orderTypeId: Int = 0,
        attachments: List<AndroidUtilities.PickedFileData> = emptyList(),
        onDone: (Result<TailoringRequestDto>) -> Unit
    ) {
        // Both budget bounds, city and province are always sent.
        val fields =
            mutableMapOf(
                "title" to title.trim(),
                "description" to description.trim(),
                "budget_min" to budgetMinRial.toString(),
                "budget_max" to budgetMaxRial.toString(),
                "city" to city.trim(),
                "province" to province.trim()
            )
        // order_type is sent only for a positive id.
        if (orderTypeId > 0) fields["order_type"] = orderTypeId.toString()
        // Each attachment is a separate part under attachments.
        val files = attachments.map { file ->
            MultipartFilePart(
                fieldName = "attachments",
                fileName = file.fileName,
                mimeType = file.mimeType,
                bytes = file.bytes
            )
        }
        postMultipart(
            path = "tailoring/requests/",
            fields = fields,
            files = files,
            onDone = createTailoringRequestCallback(onDone)
        )
    }

    /**
     * Takes the list from results, then proposals, else an empty array; entries that are not
     * objects are skipped instead of failing the list.
     */
    private fun fetchProposalsForRequestCallback(onDone: (Result<List<ProposalDto>>) -> Unit): (Result<JSONObject>) -> Unit = { result ->
        onDone(result.mapCatching { json ->
            val arr = json.optJSONArray("results") ?: json.optJSONArray("proposals") ?: JSONArray()
            (0 until arr.length()).mapNotNull { index ->
                ProposalDto.fromJson(arr.optJSONObject(index) ?: return@mapNotNull null)
            }
        })
    }

    fun fetchProposalsForRequest(requestId: Int, onDone: (Result<List<ProposalDto>>) -> Unit) {
        getJson("tailoring/requests/$requestId/proposals/", auth = true, onDone = fetchProposalsForRequestCallback(onDone))
    }

    /**
     * Accepts the proposal wrapped under proposal or given as the top-level object.
     */
    private fun submitProposalCallback(onDone: (Result<ProposalDto>) -> Unit): (Result<JSONObject>) -> Unit = { result ->
        onDone(result.mapCatching { json ->
            ProposalDto.fromJson(json.optJSONObject("proposal") ?: json)
        })
    }

    /**
     * Price, days and the trimmed cover letter are always sent.
     */
    fun submitProposal(
        requestId: Int,
        priceRial: Long,
        days: Int,
        coverLetter: String,
        onDone: (Result<ProposalDto>) -> Unit
    ) {
        postJson(
            "tailoring/requests/$requestId/proposals/",
            JSONObject().put("proposed_price", priceRial).put("proposed_days", days).put("cover_letter", coverLetter.trim()),
            onDone = submitProposalCallback(onDone)
        )
    }

    fun awardTailoringRequest(requestId: Int, proposalId: Int, onDone: (Result<JSONObject>) -> Unit) {
        postJson("tailoring/requests/$requestId/award/", JSONObject().put("proposal_id", proposalId), onDone = onDone)
    }

    /**
     * A 2xx reply counts as success only when status is "success" and a negotiation object is
     * present. Otherwise the server's message, or a fixed text, becomes an IOException failure.
     * Request failures are passed through unchanged.
     */
    fun startNegotiation(proposalId: Int, onDone: (Result<NegotiationDto>) -> Unit) {
        postJson("tailoring/negotiations/start/", JSONObject().put("proposal_id", proposalId)) { result ->
            result.onSuccess { obj ->
                if (obj.optString("status") == "success" && obj.has("negotiation")) {
                    onDone(Result.success(NegotiationDto.fromJson(obj.getJSONObject("negotiation"))))
                } else {
                    onDone(Result.failure(IOException(obj.optString("message", "خطا در ایجاد گفتگوی دوجانبه"))))
                }
            }.onFailure { onDone(Result.failure(it)) }
        }
    }

    /**
     * Parses each entry of results with NegotiationMessageDto.fromJson; a missing array gives an
     * empty list.
     */
    fun fetchNegotiationMessages(negId: Int, onDone: (Result<List<NegotiationMessageDto>>) -> Unit) {
        getJson("tailoring/negotiations/$negId/messages/", true) { result ->
            result.onSuccess { obj ->
                val arr = obj.optJSONArray("results") ?: JSONArray()
                val out = mutableListOf<NegotiationMessageDto>()
                for (i in 0 until arr.length()) {
                    out.add(NegotiationMessageDto.fromJson(arr.getJSONObject(i)))
                }
                onDone(Result.success(out))
            }.onFailure { onDone(Result.failure(it)) }
        }
    }

    fun sendNegotiationMessage(
        negId: Int, body: String, messageType: String = "text", proposedPriceRial: Long = 0, proposedDays: Int = 0,
        onDone: (Result<NegotiationMessageDto>) -> Unit
    ) {
        // message_type defaults to text, and the body is trimmed.
        val payload = JSONObject().put("message_type", messageType).put("body", body.trim())
        // Proposed terms are only sent when both price and days are set
        if (proposedPriceRial > 0 && proposedDays > 0) {
            payload.put("proposed_terms", JSONObject().put("price", proposedPriceRial).put("days", proposedDays))
        }
        // Success needs a message_obj in the reply. Any other 2xx reply fails with
        // NegotiationBlockedException carrying the reply's body text or a fixed text.
        postJson("tailoring/negotiations/$negId/messages/", payload) { result ->
            result.onSuccess { obj ->
                if (obj.has("message_obj")) {
                    onDone(Result.success(NegotiationMessageDto.fromJson(obj.getJSONObject("message_obj"))))
                } else {
                    onDone(Result.failure(NegotiationBlockedException(obj.optString("body", "ارتباط موقت برقرار نشد."))))
                }
            }.onFailure { onDone(Result.failure(it)) }
        }
    }

    /**
     * Same status and agreement check as startNegotiation, with its own fallback text.
     */
    fun prepareAgreement(proposalId: Int, onDone: (Result<AgreementDto>) -> Unit) {
        postJson("tailoring/agreements/prepare/", JSONObject().put("proposal_id", proposalId)) { result ->
            result.onSuccess { obj ->
                if (obj.optString("status") == "success" && obj.has("agreement")) {
                    onDone(Result.success(AgreementDto.fromJson(obj.getJSONObject("agreement"))))
                } else {
                    onDone(Result.failure(IOException(obj.optString("message", "خطا در صدور لایحه بلاکچین"))))
                }
            }.onFailure { onDone(Result.failure(it)) }
        }
    }

    /**
     * Each entry of results goes through AgreementDto.fromJson; no results gives an empty list.
     */
    fun fetchAgreements(onDone: (Result<List<AgreementDto>>) -> Unit) {
        getJson("tailoring/agreements/", true) { result ->
            result.onSuccess { obj ->
                val arr = obj.optJSONArray("results") ?: JSONArray()
                val out = mutableListOf<AgreementDto>()
                for (i in 0 until arr.length()) {
                    out.add(AgreementDto.fromJson(arr.getJSONObject(i)))
                }
                onDone(Result.success(out))
            }.onFailure { onDone(Result.failure(it)) }
        }
    }

    /**
     * Sends the stage key and returns the updated agreement only when status is "success" and an
     * agreement is present.
     */
    fun approveAgreementStage(agreementId: Int, stageKey: String, onDone: (Result<AgreementDto>) -> Unit) {
        postJson("tailoring/agreements/$agreementId/approve_stage/", JSONObject().put("stage_key", stageKey)) { result ->
            result.onSuccess { obj ->
                if (obj.optString("status") == "success" && obj.has("agreement")) {
                    onDone(Result.success(AgreementDto.fromJson(obj.getJSONObject("agreement"))))
                } else {
                    onDone(Result.failure(IOException(obj.optString("message", "خطا در تأیید مرحله پروژه"))))
                }
            }.onFailure { onDone(Result.failure(it)) }
        }
    }

    /**
     * The raw reply is passed back without a status check.
     */
    fun crystallizeAgreement(agreementId: Int, onDone: (Result<JSONObject>) -> Unit) {
        postJson("tailoring/agreements/$agreementId/crystallize/", JSONObject(), onDone = onDone)
    }

    // =============================================
    // Verification
    // =============================================
    fun fetchVerificationStatus(onDone: (Result<JSONObject>) -> Unit) {
        getJson("verification/request/", true, onDone)
    }

    fun submitVerificationRequest(
        type: String,
        firstName: String,
        lastName: String,
        nationalId: String,
        workshopPhone: String,
        workshopAddress: String,
        specialization: String,
        tailoringExperience: String = "",
        businessName: String = "",
        storeCategory: String = "clothing",
        nationalCardFront: AndroidUtilities.PickedFileData? = null,
        nationalCardBack: AndroidUtilities.PickedFileData? = null,
        birthCertificate: AndroidUtilities.PickedFileData? = null,
        commitmentSelfie: AndroidUtilities.PickedFileData? = null,
        productSamples: List<AndroidUtilities.PickedFileData> = emptyList(),
        onDone: (Result<JSONObject>) -> Unit,
    ) {
        // Every text field is sent, blank ones included, and each is trimmed except
        // verification_type.
        val fields = mutableMapOf(
            "verification_type" to type,
            "first_name" to firstName.trim(),
            "last_name" to lastName.trim(),
            "national_id" to nationalId.trim(),
            "workshop_phone" to workshopPhone.trim(),
            "workshop_address" to workshopAddress.trim(),
            "specialization_text" to specialization.trim(),
            "tailoring_experience" to tailoringExperience.trim(),
            "business_name" to businessName.trim(),
            "store_category" to storeCategory.trim(),
        )

        // Each document part is added only when that file was picked.
        val files = mutableListOf<MultipartFilePart>()
        if (nationalCardFront != null) files.add(MultipartFilePart("national_card_front", nationalCardFront.fileName, nationalCardFront.mimeType, nationalCardFront.bytes))
        if (nationalCardBack != null) files.add(MultipartFilePart("national_card_back", nationalCardBack.fileName, nationalCardBack.mimeType, nationalCardBack.bytes))
        if (birthCertificate != null) files.add(MultipartFilePart("birth_certificate_image", birthCertificate.fileName, birthCertificate.mimeType, birthCertificate.bytes))
        if (commitmentSelfie != null) files.add(MultipartFilePart("commitment_selfie", commitmentSelfie.fileName, commitmentSelfie.mimeType, commitmentSelfie.bytes))
        // Every product sample is its own part under the shared name product_samples.
        productSamples.forEach { sample ->
            files.add(MultipartFilePart("product_samples", sample.fileName, sample.mimeType, sample.bytes))
        }

        postMultipart("verification/request/", fields, files, onDone = onDone)
    }

    // =============================================
    // Premium Plans
    // =============================================
    fun fetchPremiumPlans(onDone: (Result<List<PremiumPlanDto>>) -> Unit) {
        // Public list fetched with auth = false; each results entry goes through
        // PremiumPlanDto.fromJson.
        getJson("premium/plans/", false) { result ->
            result.onSuccess { obj ->
                val arr = obj.optJSONArray("results") ?: JSONArray()
                val out = mutableListOf<PremiumPlanDto>()
                for (i in 0 until arr.length()) {
                    out.add(PremiumPlanDto.fromJson(arr.getJSONObject(i)))
                }
                onDone(Result.success(out))
            }.onFailure { onDone(Result.failure(it)) }
        }
    }

    /**
     * paymentMethod defaults to wallet; mobile true is always sent.
     */
    fun subscribePremium(planId: String, paymentMethod: String = "wallet", onDone: (Result<JSONObject>) -> Unit) {
        val payload = JSONObject()
            .put("plan_id", planId)
            .put("payment_method", paymentMethod)
            .put("mobile", true)
        postJson("premium/subscribe/", payload, onDone = onDone)
    }

    // =============================================
    // Support Tickets
    // =============================================
    fun fetchSupportTickets(onDone: (Result<JSONObject>) -> Unit) {
        getJson("support-tickets/", true, onDone)
    }

    /**
     * Title and content are trimmed; category and priority, medium by default, are sent as given.
     */
    fun createSupportTicket(title: String, content: String, category: String, priority: String = "medium", onDone: (Result<JSONObject>) -> Unit) {
        val payload = JSONObject()
            .put("title", title.trim())
            .put("content", content.trim())
            .put("category", category)
            .put("priority", priority)
        postJson("support-tickets/", payload, onDone = onDone)
    }

    fun replySupportTicket(ticketId: Int, content: String, onDone: (Result<JSONObject>) -> Unit) {
        postJson("support-tickets/$ticketId/reply/", JSONObject().put("content", content.trim()), onDone = onDone)
    }

    fun closeSupportTicket(ticketId: Int, onDone: (Result<JSONObject>) -> Unit) {
        postJson("support-tickets/$ticketId/close/", JSONObject(), onDone = onDone)
    }

    // =============================================
    // Fraud Reports
    // =============================================
    fun submitFraudReport(suspectId: Int, orderId: Int = 0, title: String, description: String, onDone: (Result<JSONObject>) -> Unit) {
        // The order is attached only for a positive orderId.
        val payload = JSONObject()
            .put("suspect_id", suspectId)
            .put("title", title.trim())
            .put("description", description.trim())
        if (orderId > 0) {
            payload.put("order", orderId)
        }
        postJson("fraud-reports/", payload, onDone = onDone)
    }

    /**
     * The reason becomes the title. A targetType of user sends targetId as suspect_id, order sends
     * it as order, and any other type sends neither.
     */
    fun submitFraudReport(targetType: String, targetId: Int, reason: String, description: String, onDone: (Result<JSONObject>) -> Unit) {
        val payload = JSONObject()
            .put("title", reason.trim())
            .put("description", description.trim())
        if (targetType == "user") {
            payload.put("suspect_id", targetId)
        }
        if (targetType == "order") {
            payload.put("order", targetId)
        }
        postJson("fraud-reports/", payload, onDone = onDone)
    }

    // =============================================
    // Addresses
    // =============================================
    fun fetchUserAddresses(onDone: (Result<JSONObject>) -> Unit) {
        getJson("user-addresses/", true, onDone)
    }

    /**
     * Every field is always sent trimmed, a blank landline included.
     */
    fun saveUserAddress(title: String, province: String, city: String, address: String, postalCode: String, landline: String = "", isDefault: Boolean = false, addressId: Int = 0, onDone: (Result<JSONObject>) -> Unit) {
        val payload = JSONObject()
            .put("title", title.trim())
            .put("province", province.trim())
            .put("city", city.trim())
            .put("address", address.trim())
            .put("postal_code", postalCode.trim())
            .put("landline", landline.trim())
            .put("is_default", isDefault)
        // An existing address is updated, a new one is created
        if (addressId > 0) {
            patchJson("user-addresses/$addressId/", payload, onDone = onDone)
        } else {
            postJson("user-addresses/", payload, onDone = onDone)
        }
    }

    fun deleteUserAddress(addressId: Int, onDone: (Result<JSONObject>) -> Unit) {
        deleteJson("user-addresses/$addressId/", onDone = onDone)
    }

    // =============================================
    // Measurements
    // =============================================
    fun fetchMeasurements(onDone: (Result<List<MeasurementProfileDto>>) -> Unit) {
        // Each results entry is parsed with MeasurementProfileDto.fromJson; a missing array gives
        // an empty list.
        getJson("measurements/", true) { result ->
            result.onSuccess { obj ->
                val arr = obj.optJSONArray("results") ?: JSONArray()
                val out = mutableListOf<MeasurementProfileDto>()
                for (i in 0 until arr.length()) {
                    out.add(MeasurementProfileDto.fromJson(arr.getJSONObject(i)))
                }
                onDone(Result.success(out))
            }.onFailure { onDone(Result.failure(it)) }
        }
    }

    fun saveMeasurement(dto: MeasurementProfileDto, onDone: (Result<MeasurementProfileDto>) -> Unit) {
        // The DTO's centimetre values are sent as they are, under the server's key names.
        val payload = JSONObject()
            .put("title", dto.title.trim())
            .put("chest", dto.chestCm)
            .put("waist", dto.waistCm)
            .put("hips", dto.hipsCm)
            .put("sleeve_length", dto.sleeveCm)
            .put("shirt_length", dto.shirtLengthCm)
            .put("pants_length", dto.pantsLengthCm)
            .put("shoulder_width", dto.shoulderCm)
            .put("collar", dto.collarCm)

        // A positive id updates measurements/{id}/ with PATCH; otherwise a new profile is POSTed
        // to measurements/.
        val url = if (dto.id > 0) {
            "measurements/${dto.id}/"
        } else {
            "measurements/"
        }
        val method = if (dto.id > 0) "PATCH" else "POST"
        // This goes through executeJsonSync directly instead of postJson or patchJson, because the
        // HTTP method is chosen at runtime.
        runAsync(
            call = { executeJsonSync(method, url, payload, auth = true) },
            onDone = { result ->
                result.onSuccess { obj ->
                    onDone(Result.success(MeasurementProfileDto.fromJson(obj)))
                }.onFailure { onDone(Result.failure(it)) }
            }
        )
    }

    fun deleteMeasurement(id: Int, onDone: (Result<JSONObject>) -> Unit) {
        deleteJson("measurements/$id/", onDone = onDone)
    }

    // =============================================
    // App Preferences
    // =============================================
    fun fetchAppPreferences(onDone: (Result<AppPreferencesDto>) -> Unit) {
        getJson("app/preferences/", true) { result ->
            result.onSuccess { obj ->
                onDone(Result.success(AppPreferencesDto.fromJson(obj)))
            }.onFailure { onDone(Result.failure(it)) }
        }
    }

    /**
     * Each value goes through JSONObject.put(String, Object), so numbers, booleans, strings and
     * nested JSON keep their JSON types.
     */
    fun updateAppPreferences(updates: Map<String, Any>, onDone: (Result<JSONObject>) -> Unit = {}) {
        val payload = JSONObject()
        updates.forEach { (key, value) ->
            payload.put(key, value)
        }
        patchJson("app/preferences/", payload, onDone = onDone)
    }

    /**
     * With an image, the size and hint go as multipart fields next to the image part; without one,
     * the same values go as a JSON body with numeric width and height. Both use auth = false, and
     * the multipart path still attaches a stored token.
     */
    fun analyzePattern(
        imageFile: AndroidUtilities.PickedFileData?,
        width: Int,
        height: Int,
        hint: String,
        onDone: (Result<JSONObject>) -> Unit
    ) {
        if (imageFile != null) {
            postMultipart(
                path = "pattern/analyze/",
                fields = mapOf(
                    "image_width" to width.toString(),
                    "image_height" to height.toString(),
                    "hint" to hint.trim()
                ),
                files = listOf(
                    MultipartFilePart(
                        fieldName = "image",
                        fileName = imageFile.fileName,
                        mimeType = imageFile.mimeType,
                        bytes = imageFile.bytes
                    )
                ),
                auth = false,
                onDone = onDone
            )
        } else {
            val body = JSONObject()
                .put("image_width", width)
                .put("image_height", height)
                .put("hint", hint.trim())
            postJson("pattern/analyze/", body, auth = false, onDone = onDone)
        }
    }

    /**
     * The form without an image, passed on with a null file.
     */
    fun analyzePattern(width: Int, height: Int, hint: String, onDone: (Result<JSONObject>) -> Unit) {
        analyzePattern(null, width, height, hint, onDone)
    }

    /**
     * Each conversation takes id, summary (with a fixed fallback title) and created_at from
     * results.
     */
    fun fetchAiConversations(onDone: (Result<List<AiConversationDto>>) -> Unit) {
        getJson("ai/personal/conversations/", auth = true) { result ->
            onDone(result.mapCatching { json ->
                val data = json.optJSONArray("results") ?: JSONArray()
                (0 until data.length()).map { i ->
                    val o = data.getJSONObject(i)
                    AiConversationDto(o.optIntSafe("id"), o.optStr("summary","گفتگو"), o.optStr("created_at"))
                }
            })
        }
    }

    /**
     * Messages come from the messages array of the conversation object; role defaults to
     * assistant.
     */
    fun fetchAiMessages(convId: Int, onDone: (Result<List<AiMessageDto>>) -> Unit) {
        getJson("ai/personal/conversations/$convId/", auth = true) { result ->
            onDone(result.mapCatching { json ->
                val data = json.optJSONArray("messages") ?: JSONArray()
                (0 until data.length()).map { i ->
                    val o = data.getJSONObject(i)
                    AiMessageDto(o.optIntSafe("id"), o.optStr("role","assistant"), o.optStr("content",""), o.optStr("created_at"))
                }
            })
        }
    }

    /**
     * conversation_id is sent only when positive, so 0 sends the message without one.
     */
    fun sendAiChat(message: String, conversationId: Int = 0, onDone: (Result<JSONObject>) -> Unit) {
        val body = JSONObject().put("message", message.trim())
        if (conversationId > 0) body.put("conversation_id", conversationId)
        postJson("ai/personal/chat/", body, onDone = onDone)
    }

    /**
     * Builds a UserDto field by field. Counts try a primary key and then an alternative:
     * {"followers": 12} gives followersCount 12, and an object with neither key gives 0. A missing
     * rating becomes 5.0, verified means is_verified or is_tailor_verified, and the avatar prefers
     * avatar_url over avatar before resolveMediaUrl.
     */
    fun parseUserDto(u: JSONObject): UserDto {
        // businessName falls back to display_name when business_name is blank.
        val bizName = u.optStr("business_name").ifBlank { u.optStr("display_name") }
        return UserDto(
            id = u.optIntSafe("id"),
            username = u.optStr("username"),
            businessName = bizName,
            firstName = u.optStr("first_name"),
            lastName = u.optStr("last_name"),
            phoneNumber = u.optStr("phone_number"),
            avatarUrl = AndroidUtilities.resolveMediaUrl(u.optStr("avatar_url").ifBlank { u.optStr("avatar") }),
            bio = u.optStr("bio"),
            city = u.optStr("city"),
            province = u.optStr("province"),
            isVerified = u.optBoolSafe("is_verified") || u.optBoolSafe("is_tailor_verified"),
            isTailorVerified = u.optBoolSafe("is_tailor_verified"),
            isSellerVerified = u.optBoolSafe("is_seller_verified") || u.optBoolSafe("is_verified_seller"),
            isPremium = u.optBoolSafe("is_premium"),
            badgeType = u.optStr("badge_type"),
            badgeUrl = AndroidUtilities.resolveMediaUrl(u.optStr("badge_url")),
            badgeTitle = u.optStr("badge_title"),
            followersCount = u.optIntSafe("followers_count", u.optIntSafe("followers", 0)),
            followingCount = u.optIntSafe("following_count", u.optIntSafe("following", 0)),
            totalPosts = u.optIntSafe("total_posts", u.optIntSafe("posts", 0)),
            totalProducts = u.optIntSafe("total_products", u.optIntSafe("products", 0)),
            rating = u.optDoubleSafe("rating", 5.0).toFloat(),
            ratingsCount = u.optIntSafe("ratings_count", 0),
            completedOrdersCount = u.optIntSafe("successful_orders_count", u.optIntSafe("completed_orders", 0)),
            totalOrdersCount = u.optIntSafe("total_orders", u.optIntSafe("total_orders_count", 0)),
            activeOrdersCount = u.optIntSafe("active_orders", 0),
            specialties = u.optJSONArray("skills")?.let { a -> (0 until a.length()).map { a.optString(it) } } ?: emptyList(),
            walletBalance = u.optLongSafe("wallet_balance", 0L),
            isFollowing = u.optBoolSafe("is_following", false),
            isOnline = u.optBoolSafe("is_online", false),
            lastSeenLabel = if (u.optBoolSafe("is_online")) "آنلاین"
                               else u.optStr("last_seen_at").takeIf { it.isNotBlank() }?.let { "آخرین بازدید ${AndroidUtilities.formatRelativeTimePersian(it)}" } ?: "",
            verificationStatus = u.optStr("verification_status", "unverified"),
            profileVisibility = u.optStr("profile_visibility", "everyone"),
            bioVisibility = u.optStr("bio_visibility", "everyone"),
            phoneVisibility = u.optStr("phone_visibility", "nobody"),
            showRealName = u.optBoolSafe("show_real_name", false),
            twoFactorEnabled = u.optBoolSafe("two_factor_enabled", false),
            premiumUntil = u.optStr("premium_until"),
            nationalCode = u.optStr("national_code"),
            nationalAddress = u.optStr("national_address")
        )
    }

    /**
     * Parses a profile page. The user comes from user or, if that is missing, from the whole
     * object, and the lists come from posts, products, stories and recent_ratings.
     */
    fun parseProfileDetailDto(obj: JSONObject): ProfileDetailDto {
        val userObj = obj.optJSONObject("user") ?: obj
        val statsObj = obj.optJSONObject("stats") ?: JSONObject()
        val baseUser = parseUserDto(userObj)

        val postsArr = obj.optJSONArray("posts") ?: JSONArray()
        val posts = (0 until postsArr.length()).map { parsePostDto(postsArr.getJSONObject(it)) }

        val productsArr = obj.optJSONArray("products") ?: JSONArray()
        val products = (0 until productsArr.length()).map { parseProductDto(productsArr.getJSONObject(it)) }

        val storiesArr = obj.optJSONArray("stories") ?: JSONArray()
        val stories = (0 until storiesArr.length()).map { parseStoryDto(storiesArr.getJSONObject(it)) }

        val ratingsArr = obj.optJSONArray("recent_ratings") ?: JSONArray()
        // A rating without an id uses its list index as the id; a missing score counts as 5.
        val ratings = (0 until ratingsArr.length()).map {
            val r = ratingsArr.getJSONObject(it)
            UserRatingDto(
                id = r.optStr("id", it.toString()),
                score = r.optIntSafe("score", 5),
                comment = r.optStr("comment"),
                customerUsername = r.optStr("customer_username"),
                customerName = r.optStr("customer_name").ifBlank { r.optStr("customer_username") },
                customerAvatar = AndroidUtilities.resolveMediaUrl(r.optStr("customer_avatar")),
                craftType = r.optStr("craft_type", "سوزن\u200cدوزی"),
                createdAtLabel = AndroidUtilities.formatRelativeTimePersian(r.optStr("created_at"))
            )
        }

        // Values from the "stats" object override the user's own counts
        val finalUser = baseUser.copy(
            followersCount = statsObj.optIntSafe("followers", baseUser.followersCount),
            followingCount = statsObj.optIntSafe("following", baseUser.followingCount),
            totalPosts = statsObj.optIntSafe("posts", baseUser.totalPosts),
            totalProducts = statsObj.optIntSafe("products", baseUser.totalProducts),
            rating = statsObj.optDoubleSafe("rating", baseUser.rating.toDouble()).toFloat(),
            ratingsCount = statsObj.optIntSafe("ratings_count", baseUser.ratingsCount),
            isFollowing = obj.optBoolSafe("is_following", baseUser.isFollowing)
        )

        // is_me wins when present; otherwise the profile is the caller's when its id equals a
        // positive currentUserId. The post, product and rating counts fall back to the sizes of
        // the arrays parsed here, so no stats and 3 posts give statsPosts 3.
        return ProfileDetailDto(
            user = finalUser,
            isMe = obj.optBoolSafe("is_me", baseUser.id == currentUserId && currentUserId > 0),
            isFollowing = obj.optBoolSafe("is_following", baseUser.isFollowing),
            statsFollowers = statsObj.optIntSafe("followers", baseUser.followersCount),
            statsFollowing = statsObj.optIntSafe("following", baseUser.followingCount),
            statsPosts = statsObj.optIntSafe("posts", posts.size),
            statsProducts = statsObj.optIntSafe("products", products.size),
            completedOrders = statsObj.optIntSafe("completed_orders", baseUser.completedOrdersCount),
            activeOrders = statsObj.optIntSafe("active_orders", 0),
            totalOrders = statsObj.optIntSafe("total_orders", baseUser.totalOrdersCount),
            rating = statsObj.optDoubleSafe("rating", baseUser.rating.toDouble()).toFloat(),
            ratingsCount = statsObj.optIntSafe("ratings_count", ratings.size),
            posts = posts,
            products = products,
            stories = stories,
            recentRatings = ratings
        )
    }

    /**
     * Parses a feed post, with the author taken from author or user and the media from media or
     * media_items.
     */
    fun parsePostDto(p: JSONObject): PostDto {
        val author = p.optJSONObject("author") ?: p.optJSONObject("user") ?: JSONObject()
        // The author is shown by business name, then username, then a fixed label.
        val userName = author.optStr("business_name").ifBlank { author.optStr("username").ifBlank { "کاربر نژوا" } }
        
        val mediaArr = p.optJSONArray("media") ?: p.optJSONArray("media_items") ?: JSONArray()
        // Non-object entries and entries whose url and file both resolve blank are dropped; an
        // item without an id uses its index.
        val items = (0 until mediaArr.length()).mapNotNull {
            val itemObj = mediaArr.optJSONObject(it) ?: return@mapNotNull null
            val rawUrl = itemObj.optStr("url").ifBlank { itemObj.optStr("file") }
            val resolvedUrl = AndroidUtilities.resolveMediaUrl(rawUrl)
            if (resolvedUrl.isNullOrBlank()) return@mapNotNull null
            PostMediaDto(
                id = itemObj.optIntSafe("id", it),
                url = resolvedUrl,
                isVideo = itemObj.optBoolSafe("is_video", false),
            )
        }

        // The cover image is image_url, then image, then the first non-video item, then the first
        // item of any kind.
        val imgUrl = AndroidUtilities.resolveMediaUrl(
            p.optStr("image_url").ifBlank { 
                p.optStr("image").ifBlank { items.firstOrNull { !it.isVideo }?.url ?: items.firstOrNull()?.url ?: "" } 
            }
        )
        // The video is video_url, then video, then the first item flagged is_video. With neither
        // key and items [video v, image i], imageUrl is i and videoUrl is v.
        val videoUrl = AndroidUtilities.resolveMediaUrl(
            p.optStr("video_url").ifBlank {
                p.optStr("video").ifBlank { items.firstOrNull { it.isVideo }?.url ?: "" }
            }
        )
        // A post counts as video when it is flagged or when any video URL was found.
        val isVideo = p.optBoolSafe("is_video", false) || videoUrl.isNotBlank()
        val rawDate = p.optStr("created_at")
        // liked and saved prefer liked_by_me and saved_by_me and fall back to is_liked and
        // is_saved; location falls back to the author's city.
        return PostDto(
            id = p.optIntSafe("id"),
            slug = p.optStr("slug"),
            authorId = author.optIntSafe("id"),
            authorUsername = author.optStr("username"),
            authorName = userName,
            authorAvatar = AndroidUtilities.resolveMediaUrl(author.optStr("avatar_url")),
            authorVerified = author.optBoolSafe("is_verified") || author.optBoolSafe("is_tailor_verified"),
            category = p.optStr("category", "دوزندگی"),
            imageUrl = imgUrl,
            caption = p.optStr("caption"),
            location = p.optStr("location").ifBlank { author.optStr("city") },
            relativeTime = AndroidUtilities.formatRelativeTimePersian(rawDate),
            isVideo = isVideo,
            videoUrl = videoUrl,
            acceptsSimilarOrders = p.optBoolSafe("accepts_similar_orders", true),
            likesCount = p.optIntSafe("likes_count", 0),
            savesCount = p.optIntSafe("saves_count", 0),
            isLiked = p.optBoolSafe("liked_by_me", p.optBoolSafe("is_liked", false)),
            isSaved = p.optBoolSafe("saved_by_me", p.optBoolSafe("is_saved", false)),
            isAuthorFollowing = author.optBoolSafe("is_following", false),
            commentsCount = p.optIntSafe("comments_count", 0),
            mediaItems = items,
            createdAt = rawDate
        )
    }

    // Parsers that turn raw JSON into story, comment, product and order DTOs. They rely on
    // currentUserId and the JSONObject extensions optStr, optIntSafe, optLongSafe and
    // optBoolSafe, which read a key with a fallback, declared at the top of ApiClient.

    fun parseStoryDto(s: JSONObject): StoryDto {
        // The author comes from author or user, as in parsePostDto.
        val author = s.optJSONObject("author") ?: s.optJSONObject("user") ?: JSONObject()
        val username = author.optStr("username")
        // video_url wins over video, and image_url over image.
        val videoUrl = AndroidUtilities.resolveMediaUrl(s.optStr("video_url").takeIf { it.isNotBlank() } ?: s.optStr("video"))
        val imageUrl = AndroidUtilities.resolveMediaUrl(s.optStr("image_url").takeIf { it.isNotBlank() } ?: s.optStr("image"))
        // mediaUrl prefers the image and uses the video only when there is no image, while isVideo
        // depends only on a video URL being present: a story with both shows the image and still
        // reports isVideo. A blank avatar becomes null.
        return StoryDto(
            id = s.optIntSafe("id"),
            authorId = author.optIntSafe("id"),
            authorUsername = username,
            authorName = author.optStr("business_name").takeIf { it.isNotBlank() } ?: username.ifBlank { "نژوا" },
            authorAvatar = AndroidUtilities.resolveMediaUrl(author.optStr("avatar_url")).takeIf { it.isNotBlank() },
            authorVerified = author.optBoolSafe("is_verified") || author.optBoolSafe("is_tailor_verified"),
            mediaUrl = imageUrl.ifBlank { videoUrl },
            videoUrl = videoUrl,
            isVideo = !videoUrl.isNullOrBlank(),
            caption = s.optStr("caption"),
            createdAt = s.optStr("created_at"),
            expiresAt = s.optStr("expires_at"),
            viewersCount = s.optIntSafe("viewers_count", 0),
            isViewed = s.optBoolSafe("viewed_by_me", false),
            acceptsSimilarOrders = s.optBoolSafe("accepts_similar_orders", false)
        )
    }

    /**
     * Parses a comment; the author comes from author or user.
     */
    fun parseCommentDto(c: JSONObject): CommentDto {
        val user = c.optJSONObject("author") ?: c.optJSONObject("user") ?: JSONObject()
        // The username comes from the author object, then author_username, then a fixed label. The
        // shown name prefers business_name, and the text falls back to content.
        val username = user.optStr("username", c.optStr("author_username", "کاربر"))
        val business = user.optStr("business_name").takeIf { it.isNotBlank() } ?: username
        val createdAt = c.optStr("created_at")

        return CommentDto(
            id = c.optIntSafe("id"),
            postId = c.optIntSafe("post"),
            parentId = c.optIntSafe("parent", 0),
            authorId = user.optIntSafe("id"),
            authorUsername = username,
            authorName = business,
            authorAvatar = AndroidUtilities.resolveMediaUrl(user.optStr("avatar_url")),
            authorVerified = user.optBoolSafe("is_verified") || user.optBoolSafe("is_tailor_verified"),
            text = c.optStr("text").takeIf { it.isNotBlank() } ?: c.optStr("content"),
            likesCount = c.optIntSafe("likes_count", 0),
            likedByMe = c.optBoolSafe("liked_by_me", false),
            repliesCount = c.optIntSafe("replies_count", 0),
            relativeTime = AndroidUtilities.formatRelativeTimePersian(createdAt),
            createdAt = createdAt
        )
    }

    /**
     * The seller comes from user or seller. A missing stock counts as 1 and a missing is_active as
     * true, so a product without those keys is listed as active and in stock.
     */
    fun parseProductDto(p: JSONObject): ProductDto {
        val seller = p.optJSONObject("user") ?: p.optJSONObject("seller") ?: JSONObject()
        val username = seller.optStr("username", p.optStr("seller_username"))
        val business = seller.optStr("business_name").takeIf { it.isNotBlank() } ?: username.ifBlank { "فروشگاه نژوا" }

        return ProductDto(
            id = p.optIntSafe("id"),
            sellerUsername = username,
            sellerName = business,
            title = p.optStr("title", "محصول دست‌دوز"),
            description = p.optStr("description"),
            price = p.optLongSafe("price", 0L),
            category = p.optStr("category", "clothing"),
            imageUrl = AndroidUtilities.resolveMediaUrl(p.optStr("image_url").takeIf { it.isNotBlank() } ?: p.optStr("image")),
            stock = p.optIntSafe("stock", 1),
            salesCount = p.optIntSafe("sales_count", 0),
            isActive = p.optBoolSafe("is_active", true),
            sellerId = seller.optIntSafe("id"),
            sellerAvatar = AndroidUtilities.resolveMediaUrl(seller.optStr("avatar_url")),
            sellerVerified = seller.optBoolSafe("is_verified") || seller.optBoolSafe("is_seller_verified")
        )
    }

    /**
     * Parses an order from the caller's side, picking the counterparty, role, shown price,
     * deadline label and location from whichever keys the reply carries.
     */
    fun parseOrderDto(o: JSONObject, myUsername: String): OrderDto {
        val customer = o.optJSONObject("customer")
        val tailor = o.optJSONObject("tailor")

        val customerUsername = customer?.optStr("username") ?: ""
        // True when the current user placed the order, so the tailor is the other party.
        val isTailorView = customerUsername.equals(myUsername, ignoreCase = true) ||
                (currentUserId > 0 && customer?.optIntSafe("id", 0) == currentUserId)

        // The counterparty is the tailor when the caller placed the order, otherwise the customer.
        val otherParty = if (isTailorView) tailor else customer
        // The fixed labels apply only when that party object is missing, because optStr returns an
        // empty string rather than null. A missing tailor shown to the customer gets the
        // waiting-for-tailor label.
        val otherPartyName = otherParty?.optStr("business_name")?.takeIf { it.isNotBlank() }
            ?: otherParty?.optStr("username")
            ?: if (isTailorView) "در انتظار انتخاب خیاط" else "کاربر نژوا"

        var firstImageUrl = ""
        // The sample image is the first entry of images, which may be an object (image_url, then
        // image) or a plain URL string.
        val itemsArray = o.optJSONArray("images")
        if (itemsArray != null && itemsArray.length() > 0) {
            when (val first = itemsArray.opt(0)) {
                is JSONObject -> firstImageUrl = AndroidUtilities.resolveMediaUrl(first.optStr("image_url").takeIf { it.isNotBlank() } ?: first.optStr("image"))
                is String -> firstImageUrl = AndroidUtilities.resolveMediaUrl(first)
            }
        }

        val final = o.optLongSafe("final_price", 0L)
        val agreed = o.optLongSafe("agreed_price", 0L)
        val total = o.optLongSafe("total_price", 0L)
        val budget = o.optLongSafe("budget", 0L)
        // The shown price is the first positive of final_price, agreed_price and total_price, else
        // budget: final 0, agreed 0 and total 500 give 500.
        val displayPrice = when {
            final > 0 -> final
            agreed > 0 -> agreed
            total > 0 -> total
            else -> budget
        }
        
        // With no tailor the order is an open requisition; otherwise the role is customer when the
        // caller placed the order and tailor when not.
        val deployedType = when {
            tailor == null -> "open_requisition"
            isTailorView -> "customer"
            else -> "tailor"
        }

        // estimated_days, else final_days, else 0.
        val estimatedDays = o.optIntSafe("estimated_days", o.optIntSafe("final_days", 0))
        // The deadline label is deadline_jalali when present, else the day count in Persian digits
        // with a days suffix, else a fixed as-agreed label.
        val deadline = o.optStr("deadline_jalali").takeIf { it.isNotBlank() }
            ?: if (estimatedDays > 0) {
                val suffix = " روز"
                "${AndroidUtilities.toPersianDigits(estimatedDays.toString())}$suffix"
            } else "طبق توافق"
            
        // City and province come from the order, then from the counterparty.
        val city = o.optStr("city").takeIf { it.isNotBlank() } ?: otherParty?.optStr("city") ?: ""
        val province = o.optStr("province").takeIf { it.isNotBlank() } ?: otherParty?.optStr("province") ?: ""
        // Joined as province / city with blanks dropped, so a province A alone gives A.
        val locationName = listOf(province, city)
            .filter { it.isNotBlank() }.joinToString(" / ")

        // A missing code falls back to # and the id. title and patternName each try the other's
        // key before a fixed label, and a measurements object is stored serialized, else as its
        // string, else {}.
        return OrderDto(
            id = o.optIntSafe("id"),
            code = o.optStr("code", "#${o.optIntSafe("id")}"),
            role = deployedType,
            title = o.optStr("title", o.optStr("clothing_type", "سفارش دوخت")),
            patternName = o.optStr("clothing_type", o.optStr("title", "سفارش سفارشی")),
            description = o.optStr("description"),
            status = o.optStr("status", "pending"),
            statusDisplay = o.optStr("status_display", o.optStr("status", "در انتظار")),
            currentStage = o.optStr("current_stage", o.optStr("status", "pending")),
            stageDisplay = o.optStr("stage_display", o.optStr("status_display", "")),
            isPaid = o.optBoolSafe("is_paid", false),
            escrowHeld = o.optLongSafe("escrow_held", 0L),
            finalPrice = displayPrice,
            registeredDateJalali = o.optStr("created_jalali").takeIf { it.isNotBlank() }
                ?: AndroidUtilities.formatRelativeTimePersian(o.optStr("created_at")),
            remainingDaysLabel = deadline,
            location = locationName,
            counterpartyId = otherParty?.optIntSafe("id") ?: 0,
            counterpartyUsername = otherParty?.optStr("username") ?: "",
            counterpartyName = otherPartyName,
            counterpartyAvatar = AndroidUtilities.resolveMediaUrl(otherParty?.optStr("avatar_url")),
            counterpartyVerified = if (otherParty != null) {
                // Either is_verified or is_tailor_verified marks the counterparty as verified.
                otherParty.optBoolSafe("is_verified") || otherParty.optBoolSafe("is_tailor_verified")
            } else false,
            counterpartyTenure = "",
            sampleImageUrl = firstImageUrl,
            trackingCode = o.optStr("tracking_code"),
            measurementsJson = o.optJSONObject("measurements")?.toString() ?: o.optStr("measurements", "{}"),
            
            customerId = customer?.optIntSafe("id") ?: 0,
            tailorId = tailor?.optIntSafe("id") ?: 0,
            budgetRial = budget,
            depositAmountRial = o.optLongSafe("deposit_amount", 0L),
            estimatedDays = estimatedDays,
            category = o.optStr("clothing_type"),
            city = city,
            updatedAt = o.optStr("updated_at")
        )
    }

/**
 * Parses a full order page: the summary through parseOrderDto, then each history list. Every list
 * entry is read with getJSONObject, so a non-object entry throws JSONException out of this
 * function, which mapCatching in fetchOrderDetail turns into a failure.
 */
fun parseOrderDetailDto(obj: JSONObject): OrderDetailDto {
        val order = parseOrderDto(obj, currentUsername)
        // A nested address object is joined as province - city - address with blanks dropped. When
        // address is only an id, optJSONObject returns null and address_text is used.
        val detail = obj.optJSONObject("address_detail") ?: obj.optJSONObject("address")
        val fullAddress = if (detail != null) {
            listOf(
                detail.optStr("province"),
                detail.optStr("city"),
                detail.optStr("address"),
            ).filter { !it.isNullOrBlank() }.joinToString(" - ")
        } else {
            obj.optStr("address_text")
        }
        val timeline = mutableListOf<OrderTimelineDto>()
        obj.optJSONArray("timeline")?.let { arr ->
            for (i in 0 until arr.length()) {
                val t = arr.getJSONObject(i)
                // A timeline entry's author is its creator's full_name, then username, and empty
                // when there is no creator object.
                val created = t.optJSONObject("created_by")
                timeline.add(
                    OrderTimelineDto(
                        id = t.optIntSafe("id"),
                        stage = t.optStr("stage"),
                        title = t.optStr("title"),
                        description = t.optStr("description"),
                        authorName = created?.let { it.optStr("full_name")?.ifBlank { it.optStr("username") } }
                            ?: "",
                        createdAtLabel = AndroidUtilities.formatRelativeTimePersian(t.optStr("created_at")),
                    ),
                )
            }
        }
        val progress = mutableListOf<OrderProgressDto>()
        obj.optJSONArray("progress_reports")?.let { arr ->
            for (i in 0 until arr.length()) {
                val p = arr.getJSONObject(i)
                // Only media entries that resolve to a non-blank URL are kept.
                val images = mutableListOf<String>()
                p.optJSONArray("media")?.let { media ->
                    for (j in 0 until media.length()) {
                        AndroidUtilities.resolveMediaUrl(media.getJSONObject(j).optStr("url"))
                            ?.takeIf { it.isNotBlank() }
                            ?.let { images.add(it) }
                    }
                }
                val created = p.optJSONObject("created_by")
                progress.add(
                    OrderProgressDto(
                        id = p.optIntSafe("id"),
                        stage = p.optStr("stage"),
                        stageDisplay = p.optStr("stage_display"),
                        percent = p.optIntSafe("percent", 0),
                        text = p.optStr("text"),
                        mediaUrls = images,
                        authorName = created?.let { it.optStr("full_name") } ?: "",
                        createdAtLabel = AndroidUtilities.formatRelativeTimePersian(p.optStr("created_at")),
                    ),
                )
            }
        }
        val approvals = mutableListOf<OrderApprovalDto>()
        obj.optJSONArray("approvals")?.let { arr ->
            for (i in 0 until arr.length()) {
                val a = arr.getJSONObject(i)
                approvals.add(
                    OrderApprovalDto(
                        id = a.optIntSafe("id"),
                        kind = a.optStr("kind"),
                        kindDisplay = a.optStr("kind_display"),
                        status = a.optStr("status"),
                        statusDisplay = a.optStr("status_display"),
                        note = a.optStr("note"),
                        createdAtLabel = AndroidUtilities.formatRelativeTimePersian(a.optStr("created_at")),
                    ),
                )
            }
        }
        val revisions = mutableListOf<OrderRevisionDto>()
        obj.optJSONArray("revisions")?.let { arr ->
            for (i in 0 until arr.length()) {
                val r = arr.getJSONObject(i)
                revisions.add(
                    OrderRevisionDto(
                        id = r.optIntSafe("id"),
                        reason = r.optStr("reason"),
                        description = r.optStr("description"),
                        status = r.optStr("status"),
                        statusDisplay = r.optStr("status_display"),
                        createdAtLabel = AndroidUtilities.formatRelativeTimePersian(r.optStr("created_at")),
                    ),
                )
            }
        }
        val changeRequests = mutableListOf<OrderChangeRequestDto>()
        obj.optJSONArray("change_requests")?.let { arr ->
            for (i in 0 until arr.length()) {
                val r = arr.getJSONObject(i)
                changeRequests.add(
                    OrderChangeRequestDto(
                        id = r.optIntSafe("id"),
                        requestType = r.optStr("request_type"),
                        requestTypeDisplay = r.optStr("request_type_display"),
                        reason = r.optStr("reason"),
                        additionalDays = r.optIntSafe("additional_days", 0),
                        status = r.optStr("status"),
                        statusDisplay = r.optStr("status_display"),
                        decisionNote = r.optStr("decision_note"),
                        createdAtLabel = AndroidUtilities.formatRelativeTimePersian(r.optStr("created_at")),
                    ),
                )
            }
        }
        val shipments = mutableListOf<OrderShipmentDto>()
        obj.optJSONArray("shipments")?.let { arr ->
            for (i in 0 until arr.length()) {
                val s = arr.getJSONObject(i)
                shipments.add(
                    OrderShipmentDto(
                        id = s.optIntSafe("id"),
                        direction = s.optStr("direction"),
                        directionDisplay = s.optStr("direction_display"),
                        methodDisplay = s.optStr("method_display"),
                        carrier = s.optStr("carrier"),
                        trackingCode = s.optStr("tracking_code"),
                        status = s.optStr("status"),
                        statusDisplay = s.optStr("status_display"),
                        costRial = s.optLongSafe("cost", 0),
                        addressText = s.optStr("address_text"),
                        customerConfirmed = s.optBoolSafe("customer_confirmed", false),
                    ),
                )
            }
        }
        val payments = mutableListOf<OrderPaymentDto>()
        obj.optJSONArray("payments")?.let { arr ->
            for (i in 0 until arr.length()) {
                val p = arr.getJSONObject(i)
                payments.add(
                    OrderPaymentDto(
                        id = p.optIntSafe("id"),
                        kind = p.optStr("kind"),
                        kindDisplay = p.optStr("kind_display"),
                        amountRial = p.optLongSafe("amount", 0),
                        status = p.optStr("status"),
                        statusDisplay = p.optStr("status_display"),
                        refId = p.optStr("ref_id"),
                        createdAtLabel = AndroidUtilities.formatRelativeTimePersian(p.optStr("created_at")),
                    ),
                )
            }
        }
        // dispute is null unless the reply has a dispute object.
        val dispute = obj.optJSONObject("dispute")?.let { d ->
            OrderDisputeDto(
                id = d.optIntSafe("id"),
                reason = d.optStr("reason"),
                description = d.optStr("description"),
                status = d.optStr("status"),
                statusDisplay = d.optStr("status_display"),
                resolutionDisplay = d.optStr("resolution_type_display"),
                decision = d.optStr("decision"),
                refundAmountRial = d.optLongSafe("refund_amount", 0),
                tailorAmountRial = d.optLongSafe("tailor_amount", 0),
            )
        }
        // A missing order_rating gives score 0 and an empty comment.
        val rating = obj.optJSONObject("order_rating")
        val myRating = rating?.let { it.optIntSafe("score", 0) } ?: 0
        val myRatingComment = rating?.let { it.optStr("comment") } ?: ""
        return OrderDetailDto(
            order = order,
            addressText = fullAddress,
            timeline = timeline,
            progressReports = progress,
            approvals = approvals,
            revisions = revisions,
            shipments = shipments,
            payments = payments,
            dispute = dispute,
            changeRequests = changeRequests,
            ratingScore = myRating,
            ratingComment = myRatingComment,
        )
}

/**
 * Parses a store order; as declared, getJSONObject on the items array throws JSONException when an
 * entry is not an object.
 */
@Throws(JSONException::class)
fun parseStoreOrderDto(s: JSONObject): StoreOrderDto {
        val customer = s.optJSONObject("customer")
        val seller = s.optJSONObject("seller")
        // The caller is the seller only when the seller id equals a positive currentUserId;
        // without a stored session every store order is seen from the customer's side.
        val isSeller = seller != null && seller.optIntSafe("id") == currentUserId && currentUserId > 0
        // The seller sees the customer as the other party, everyone else sees the seller.
        val counterparty = if (isSeller) customer else seller
        // Item quantity defaults to 1, price to 0 and the title to a fixed product label.
        val items = mutableListOf<StoreOrderItemDto>()
        val itemsArr = s.optJSONArray("items") ?: JSONArray()
        for (i in 0 until itemsArr.length()) {
            val it = itemsArr.getJSONObject(i)
            items.add(
                StoreOrderItemDto(
                    id = it.optIntSafe("id"),
                    productId = it.optIntSafe("product"),
                    productTitle = it.optStr("product_title", "محصول"),
                    productImage = AndroidUtilities.resolveMediaUrl(it.optStr("product_image")),
                    quantity = it.optIntSafe("quantity", 1),
                    priceRial = it.optLongSafe("price", 0),
                ),
            )
        }
        return StoreOrderDto(
            id = s.optIntSafe("id"),
            code = s.optStr("code", "#${s.optIntSafe("id")}"),
            orderGroupCode = s.optStr("order_group_code"),
            role = if (isSeller) "seller" else "customer",
            counterpartyUsername = counterparty?.let { it.optStr("username") } ?: "",
            counterpartyName = counterparty?.let { it.optStr("full_name")?.ifBlank { it.optStr("username") } }
                ?: "",
            totalRial = s.optLongSafe("total", 0),
            shippingCostRial = s.optLongSafe("shipping_cost", 0),
            vendorPayoutRial = s.optLongSafe("vendor_payout_amount", 0),
            escrowHeld = s.optBoolSafe("escrow_held", false),
            status = s.optStr("status"),
            statusDisplay = s.optStr("status_display", s.optStr("status")),
            isPaid = s.optBoolSafe("is_paid", false),
            trackingCode = s.optStr("tracking_code"),
            addressSnapshot = s.optStr("address_snapshot"),
            customerConfirmed = s.optBoolSafe("customer_confirmed", false),
            createdAtLabel = AndroidUtilities.formatRelativeTimePersian(s.optStr("created_at")),
            items = items,
        )
    }

    // Parsers that turn JSON notifications, dialogs, messages, measurements, addresses and
    // support tickets into DTOs.

    fun parseNotificationDto(n: JSONObject): NotificationDto {
        // Parses a notification; a missing type counts as order, which files it under the orders
        // tab.
        val sender = n.optJSONObject("sender")
        val notificationType = n.optStr("notification_type", "order")
        // Groups each notification type under the tab it is listed in
        val targetChannel = when (notificationType) {
            "order", "payment", "shipment", "review" -> "orders"
            "message", "comment", "like", "follow" -> "private"
            else -> "all"
        }
        // The sender name is business name, then username, and a fixed system label only when
        // there is no sender object. Target ids try two keys each: with {"post": {"id": 5}},
        // optIntSafe("post") falls back to 0 because the value is not a number, so postId is read
        // from the object as 5.
        return NotificationDto(
            id = n.optIntSafe("id"),
            notificationType = notificationType,
            categoryTab = targetChannel,
            senderName = sender?.optStr("business_name")?.ifBlank { sender.optStr("username") }
                ?: "سیستم نژوا",
            senderUsername = sender?.optStr("username").orEmpty(),
            senderAvatar = AndroidUtilities.resolveMediaUrl(sender?.optStr("avatar_url")),
            senderVerified = sender?.optBoolSafe("is_verified") ?: false,
            text = n.optStr("text"),
            timeLabel = AndroidUtilities.formatRelativeTimePersian(n.optStr("created_at")),
            isRead = n.optBoolSafe("is_read", false),
            targetOrderId = n.optIntSafe("order", 0).takeIf { it > 0 } ?: n.optIntSafe("order_id", 0),
            targetRoomId = n.optIntSafe("chat_room", 0).takeIf { it > 0 } ?: n.optIntSafe("room_id", 0),
            postId = n.optIntSafe("post", 0).takeIf { it > 0 } ?: (n.optJSONObject("post")?.optIntSafe("id", 0) ?: 0),
            postSlug = n.optStr("post_slug").ifBlank { n.optJSONObject("post")?.optStr("slug").orEmpty() },
            ticketId = n.optIntSafe("ticket_id", 0),
            targetUrl = n.optStr("target_url"),
            createdAt = n.optStr("created_at")
        )
    }

    /**
     * Parses a chat room. Flat keys such as other_id and other_username win, and the other_user
     * object is the fallback for each.
     */
    fun parseDialogDto(d: JSONObject): DialogDto {
        // The shown time is last_message_time, else updated_at; it feeds both lastTimeLabel and
        // updatedAt.
        val rawUpdatedAt = d.optStr("last_message_time").ifBlank { d.optStr("updated_at") }
        val other = d.optJSONObject("other_user")
        val otherId = d.optIntSafe("other_id", other?.optIntSafe("id") ?: 0)
        val otherUsername = d.optStr("other_username", other?.optStr("username") ?: "")
        // The full name is other_full_name, then the object's full_name, then the username, and a
        // fixed label when all are blank.
        val fullName = d.optStr("other_full_name").ifBlank {
            other?.optStr("full_name")?.ifBlank { otherUsername } ?: otherUsername
        }
        val otherAvatar = AndroidUtilities.resolveMediaUrl(
            d.optStr("other_avatar").ifBlank { other?.optStr("avatar_url").orEmpty() }
        )
        return DialogDto(
            roomId = d.optIntSafe("id"),
            otherId = otherId,
            otherUsername = otherUsername,
            otherFullName = fullName.ifBlank { "گفتگوی نژوا" },
            otherAvatar = otherAvatar,
            isVerified = d.optBoolSafe("is_verified", other?.optBoolSafe("is_verified") ?: false),
            isGroup = d.optBoolSafe("is_group", false),
            lastMessage = d.optStr("last_message"),
            lastTimeLabel = AndroidUtilities.formatChatTimePersian(rawUpdatedAt),
            unreadCount = d.optIntSafe("unread", d.optIntSafe("unread_count", 0)),
            isOnline = d.optBoolSafe("is_online", other?.optBoolSafe("is_online") ?: false),
            lastSeenLabel = run {
                // lastSeenLabel reads only the flat is_online and last_seen_at keys, while
                // isOnline also falls back to other_user.
                val lastSeen = d.optStr("last_seen_at")
                if (d.optBoolSafe("is_online")) {
                    "آنلاین"
                } else if (lastSeen.isNotBlank()) {
                    "آخرین بازدید ${AndroidUtilities.formatRelativeTimePersian(lastSeen)}"
                } else {
                    ""
                }
            },
            lastMessageIsMine = d.optBoolSafe("last_message_is_mine", false),
            updatedAt = rawUpdatedAt,
            badgeType = d.optStr("badge_type")
        )
    }

    /**
     * Parses a chat message and decides whether the caller sent it.
     */
    fun parseMessageDto(m: JSONObject): ChatMessageDto {
        val sender = m.optJSONObject("sender")
        // With a sender object its id is used even when it is 0; sender_id is read only when the
        // object is missing.
        val senderId = sender?.optIntSafe("id") ?: m.optIntSafe("sender_id")
        val senderUsername = sender?.optStr("username", m.optStr("sender_username")) ?: ""
        // A message is outgoing when the sender id equals a positive currentUserId or, failing
        // that, when the sender username equals a non-blank stored username, ignoring case.
        val isMine = when {
            currentUserId > 0 && senderId == currentUserId -> true
            currentUsername.isNotBlank() && senderUsername.equals(currentUsername, ignoreCase = true) -> true
            else -> false
        }

        // file_type defaults to text; the URL is file_url, else file.
        val fileTypeRaw = m.optStr("file_type", "text")
        val rawFileUrl = m.optStr("file_url").ifBlank { m.optStr("file") }
        val resolvedFileUrl = AndroidUtilities.resolveMediaUrl(rawFileUrl)
        val replyDetails = m.optJSONObject("reply_to_details")
        val replySender = replyDetails?.optJSONObject("sender")
        val rawDate = m.optStr("created_at")
        val rawDeliveredAt = m.optStr("delivered_at")
        // Deleted messages are always shown as plain text
        val type = when {
            m.optBoolSafe("deleted", false) -> "text"
            // audio and voice both become voice.
            fileTypeRaw == "audio" || fileTypeRaw == "voice" -> "voice"
            fileTypeRaw == "image" -> "image"
            fileTypeRaw == "video" -> "video"
            fileTypeRaw == "document" -> "document"
            // An escrow amount above 0 makes an escrow card only when no file type matched before
            // it.
            m.optLongSafe("order_escrow_amount", 0L) > 0L -> "escrow_card"
            else -> "text"
        }
        // Deleted messages get a fixed text instead of their own. fileName is the URL's last
        // segment before any query, so files/a.jpg?t=1 gives a.jpg. A read message counts as
        // delivered even without delivered_at, and replyToId falls back to the reply details' id.
        return ChatMessageDto(
            id = m.optIntSafe("id"),
            roomId = m.optIntSafe("chat_room", m.optIntSafe("room")),
            senderUsername = senderUsername,
            isOutgoing = isMine,
            text = if (m.optBoolSafe("deleted", false)) "این پیام حذف شده است" else m.optStr("text"),
            timeLabel = AndroidUtilities.formatChatTimePersian(rawDate),
            isRead = m.optBoolSafe("is_read", false),
            isDelivered = rawDeliveredAt.isNotBlank() || m.optBoolSafe("is_read", false),
            messageKind = type,
            voiceDurationSec = m.optIntSafe("duration_sec", 0),
            mediaUrl = resolvedFileUrl,
            fileName = resolvedFileUrl.substringAfterLast('/').substringBefore('?'),
            orderTitle = m.optStr("order_title"),
            orderStatus = m.optStr("order_status"),
            orderEscrowAmount = m.optLongSafe("order_escrow_amount", 0L),
            clientUuid = m.optStr("client_uuid"),
            replyToId = m.optIntSafe("reply_to", if (replyDetails != null) replyDetails.optIntSafe("id") else 0),
            replyToText = replyDetails?.optStr("text").orEmpty(),
            replyToSender = replySender?.optStr("business_name")?.takeIf { it.isNotBlank() }
                ?: replySender?.optStr("username").orEmpty(),
            edited = m.optBoolSafe("edited", false),
            deleted = m.optBoolSafe("deleted", false),
            createdAt = rawDate
        )
    }

    /**
     * Missing sizes become 0 and the title a fixed default; the label uses updated_at, else
     * created_at.
     */
    fun parseMeasurementDto(m: JSONObject): MeasurementProfileDto {
        return MeasurementProfileDto(
            id = m.optIntSafe("id"),
            title = m.optStr("title", "سایز استاندارد"),
            chestCm = m.optDoubleSafe("chest", 0.0).toFloat(),
            waistCm = m.optDoubleSafe("waist", 0.0).toFloat(),
            hipsCm = m.optDoubleSafe("hips", 0.0).toFloat(),
            sleeveCm = m.optDoubleSafe("sleeve_length", 0.0).toFloat(),
            shirtLengthCm = m.optDoubleSafe("shirt_length", 0.0).toFloat(),
            pantsLengthCm = m.optDoubleSafe("pants_length", 0.0).toFloat(),
            shoulderCm = m.optDoubleSafe("shoulder_width", 0.0).toFloat(),
            collarCm = m.optDoubleSafe("collar", 0.0).toFloat(),
            updatedAtLabel = AndroidUtilities.formatRelativeTimePersian(m.optStr("updated_at").ifBlank { m.optStr("created_at") })
        )
    }

    /**
     * A missing title falls back to a fixed label and is_default to false.
     */
    fun parseAddressDto(a: JSONObject): UserAddressDto {
        return UserAddressDto(
            id = a.optIntSafe("id"),
            title = a.optStr("title", "آدرس"),
            province = a.optStr("province"),
            city = a.optStr("city"),
            address = a.optStr("address"),
            postalCode = a.optStr("postal_code"),
            landline = a.optStr("landline"),
            isDefault = a.optBoolSafe("is_default", false)
        )
    }

    /**
     * Parses a ticket with its replies in server order; a missing replies array gives none.
     */
    fun parseSupportTicketDto(t: JSONObject): SupportTicketDto {
        val repliesArr = t.optJSONArray("replies") ?: JSONArray()
        val replies = (0 until repliesArr.length()).map { i ->
            val r = repliesArr.getJSONObject(i)
            val authorObj = r.optJSONObject("author")
            // A reply with an author object uses full_name, then username. Without one, an admin
            // reply gets a fixed support label and any other reply the caller's display name.
            SupportTicketReplyDto(
                id = r.optIntSafe("id"),
                authorName = authorObj?.optStr("full_name")?.ifBlank { authorObj.optStr("username") }
                    ?: if (r.optBoolSafe("is_admin")) "پشتیبانی نژوا" else currentDisplayName,
                isAdmin = r.optBoolSafe("is_admin", false),
                content = r.optStr("content"),
                createdAtLabel = AndroidUtilities.formatRelativeTimePersian(r.optStr("created_at"))
            )
        }
        return SupportTicketDto(
            id = t.optIntSafe("id"),
            title = t.optStr("title"),
            content = t.optStr("content"),
            category = t.optStr("category", "general"),
            status = t.optStr("status", "open"),
            createdAtLabel = AndroidUtilities.formatRelativeTimePersian(t.optStr("created_at")),
            priority = t.optStr("priority", "medium"),
            replies = replies,
            updatedAt = t.optStr("updated_at")
        )
    }

    /**
     * Resolved once, on first use, from the dev_api_base_url string resource. If
     * AppCore.appContext is null at that moment, the fixed local fallback is kept for the rest of
     * the process.
     */
    private val BASE_URL: String by lazy {
        AppCore.appContext?.getString(R.string.dev_api_base_url) ?: "http://10.0.2.2:8000/api/v1"
    }

    /**
     * Nullable callback with no handler by default; a 401 that ends the session invokes it on the
     * UI thread.
     */
    var onAuthExpired: (() -> Unit)? = null

    /**
     * One file of a multipart form. Since it is a data class holding a ByteArray, equals and
     * hashCode compare the array by identity, not by content.
     */
    data class MultipartFilePart(
        val fieldName: String,
        val fileName: String,
        val mimeType: String,
        val bytes: ByteArray,
    )

    /**
     * The placeholder_asset_base_url resource, trimmed and without trailing slashes; null when
     * blank or when there is no app context.
     */
    private fun placeholderAssetBase(): String? {
        val base = AppCore.appContext?.getString(R.string.placeholder_asset_base_url)?.trim().orEmpty()
        return base.takeIf { it.isNotBlank() }?.trimEnd('/')
    }

    /**
     * With a placeholder base, the cap image sits directly under it. Otherwise it is under
     * media/seed/ on the API host, found by cutting a trailing /api/v1 from BASE_URL, so X/api/v1/
     * gives X/media/seed/cap.svg.
     */
    fun placeholderCapURL(): String {
        placeholderAssetBase()?.let { return "$it/cap.svg" }
        val base = BASE_URL.trimEnd('/')
        val root = if (base.endsWith("/api/v1")) base.substring(0, base.length - "/api/v1".length) else base
        return "$root/media/seed/cap.svg"
    }

    /**
     * Same lookup as placeholderCapURL, for placeholder.mp4.
     */
    fun placeholderVideoURL(): String {
        placeholderAssetBase()?.let { return "$it/placeholder.mp4" }
        val base = BASE_URL.trimEnd('/')
        val root = if (base.endsWith("/api/v1")) base.substring(0, base.length - "/api/v1".length) else base
        return "$root/media/seed/placeholder.mp4"
    }

    fun connectWebSocket() {}

    /**
     * Parses a tailoring request; city is shown as province / city with blanks dropped, and
     * deadlineDays defaults to 14.
     */
    fun parseTailoringRequestDto(r: JSONObject): TailoringRequestDto {
        val customerObj = r.optJSONObject("customer")
        val orderTypeObj = r.optJSONObject("order_type")
        val customerName = customerObj?.optStr("username") ?: ""
        // orderType prefers the nested order_type name, then request_type, then a fixed label.
        // Because && binds tighter than ||, isMine holds for an id match with a positive
        // currentUserId or for a username match with a non-blank stored username.
        return TailoringRequestDto(
            id = r.optIntSafe("id"),
            code = r.optStr("code", "#${r.optIntSafe("id")}"),
            title = r.optStr("title"),
            orderType = orderTypeObj?.optStr("name") ?: r.optStr("request_type", "سفارش دوخت"),
            description = r.optStr("description"),
            budgetMinRial = r.optLongSafe("budget_min", 0L),
            budgetMaxRial = r.optLongSafe("budget_max", 0L),
            deadlineDays = r.optIntSafe("deadline_days", 14),
            city = listOf(r.optStr("province"), r.optStr("city")).filter { !it.isNullOrBlank() }.joinToString(" / "),
            status = r.optStr("status", "open"),
            statusDisplay = r.optStr("status_display", r.optStr("status")),
            proposalsCount = r.optIntSafe("proposals_count", 0),
            customerUsername = customerName,
            customerName = customerObj?.optStr("display_name")?.ifBlank { customerName } ?: "مشتری",
            customerAvatarURL = AndroidUtilities.resolveMediaUrl(customerObj?.optStr("avatar_url")),
            isMine = currentUserId > 0 && customerObj?.optIntSafe("id") == currentUserId || currentUsername.isNotBlank() && customerName.equals(currentUsername, ignoreCase = true),
            createdAtRelativePersian = AndroidUtilities.formatRelativeTimePersian(r.optStr("created_at")),
            coverImageURL = AndroidUtilities.resolveMediaUrl(r.optStr("cover_image")),
        )
    }

    /**
     * Parses a proposal. The tailor's name is display_name, then username; a missing rating counts
     * as 5.0, and revisionRound defaults to 1.
     */
    fun parseProposalDto(p: JSONObject): ProposalDto {
        val tailorObj = p.optJSONObject("tailor")
        return ProposalDto(
            id = p.optIntSafe("id"),
            requestId = p.optIntSafe("request"),
            requestTitle = p.optStr("request_title"),
            tailorUsername = tailorObj?.optStr("username") ?: "",
            tailorName = tailorObj?.let { it.optStr("display_name")?.ifBlank { it.optStr("username") } } ?: "",
            tailorAvatar = AndroidUtilities.resolveMediaUrl(tailorObj?.optStr("avatar_url")),
            tailorVerified = tailorObj?.optBoolSafe("is_tailor_verified") ?: false,
            tailorRating = (tailorObj?.optDoubleSafe("rating", 5.0) ?: 5.0).toFloat(),
            priceRial = p.optLongSafe("proposed_price", 0L),
            estimatedDays = p.optIntSafe("proposed_days", 0),
            coverLetter = p.optStr("cover_letter"),
            status = p.optStr("status", "submitted"),
            statusDisplay = p.optStr("status_display", p.optStr("status")),
            revisionRound = p.optIntSafe("revision_number", 1),
            negotiationId = p.optIntSafe("negotiation_id", 0),
            createdAtLabel = AndroidUtilities.formatRelativeTimePersian(p.optStr("created_at")),
        )
    }

    /**
     * The last proposed price and days come from last_message.proposed_terms and are 0 when
     * absent; the label uses updated_at, else created_at.
     */
    fun parseNegotiationDto(n: JSONObject): NegotiationDto {
        val customer = n.optJSONObject("customer")
        val tailor = n.optJSONObject("tailor")
        val terms = n.optJSONObject("last_message")?.optJSONObject("proposed_terms")
        return NegotiationDto(
            id = n.optIntSafe("id"),
            requestId = n.optIntSafe("request"),
            proposalId = n.optIntSafe("proposal"),
            requestTitle = n.optStr("request_title"),
            customerUsername = customer?.optStr("username") ?: "",
            customerName = customer?.optStr("display_name") ?: "",
            tailorUsername = tailor?.optStr("username") ?: "",
            tailorName = tailor?.optStr("display_name") ?: "",
            status = n.optStr("status", "active"),
            lastPriceRial = terms?.optLongSafe("price", 0L) ?: 0L,
            lastDays = terms?.optIntSafe("days", 0) ?: 0,
            createdAtLabel = AndroidUtilities.formatRelativeTimePersian(n.optStr("updated_at").ifBlank { n.optStr("created_at") }),
        )
    }

    /**
     * isMine uses the same id-or-username rule as parseTailoringRequestDto; proposed terms are 0
     * when proposed_terms is missing.
     */
    fun parseNegotiationMessageDto(m: JSONObject): NegotiationMessageDto {
        val senderObj = m.optJSONObject("sender")
        val senderName = senderObj?.optStr("username") ?: ""
        return NegotiationMessageDto(
            id = m.optIntSafe("id"),
            senderUsername = senderName,
            senderName = senderObj?.optStr("display_name")?.ifBlank { senderName } ?: "کاربر",
            isMine = currentUserId > 0 && senderObj?.optIntSafe("id") == currentUserId || currentUsername.isNotBlank() && senderName.equals(currentUsername, ignoreCase = true),
            messageType = m.optStr("message_type", "text"),
            body = m.optStr("body"),
            proposedPriceRial = m.optJSONObject("proposed_terms")?.optLongSafe("price", 0L) ?: 0L,
            proposedDays = m.optJSONObject("proposed_terms")?.optIntSafe("days", 0) ?: 0,
            attachmentUrl = AndroidUtilities.resolveMediaUrl(m.optStr("attachment_url")),
            createdAtLabel = AndroidUtilities.formatChatTimePersian(m.optStr("created_at")),
        )
    }

    /**
     * stagesCount is always 6, whatever the reply holds; the deposit comes from financial_terms.
     */
    fun parseAgreementDto(a: JSONObject): AgreementDto {
        val financial = a.optJSONObject("financial_terms")
        return AgreementDto(
            id = a.optIntSafe("id"),
            requestId = a.optIntSafe("request"),
            proposalId = a.optIntSafe("proposal"),
            title = a.optStr("request_title", "توافق‌نامه دوخت"),
            totalPriceRial = a.optLongSafe("final_price", 0L),
            depositRial = financial?.optLongSafe("deposit_amount", 0L) ?: 0L,
            estimatedDays = a.optIntSafe("final_days", 0),
            stagesCount = 6,
            status = a.optStr("status", "draft"),
            statusDisplay = a.optStr("status_display", a.optStr("status")),
            resultingOrderId = a.optIntSafe("order_id", 0),
            createdAtLabel = AndroidUtilities.formatRelativeTimePersian(a.optStr("created_at")),
        )
    }

    /**
     * Parses an ad with its own key names (advertiser or user, image_url or media_url, link),
     * which differ from the keys fetchSponsoredAds reads inline.
     */
    fun parseAdDto(a: JSONObject): SponsoredAdDto {
        val advertiser = a.optJSONObject("advertiser") ?: a.optJSONObject("user")
        return SponsoredAdDto(
            id = a.optIntSafe("id"),
            adType = a.optStr("ad_type"),
            title = a.optStr("title", "تبلیغ نژوا"),
            caption = a.optStr("caption"),
            ctaText = a.optStr("cta_text", "مشاهده"),
            imageUrl = AndroidUtilities.resolveMediaUrl(a.optStr("image_url").ifBlank { a.optStr("media_url") }),
            targetUrl = a.optStr("link"),
            targetPostId = a.optIntSafe("post_id", 0),
            targetProductId = a.optIntSafe("product_id", 0),
            advertiserUsername = advertiser?.optStr("username") ?: "",
            advertiserName = advertiser?.let { it.optStr("business_name")?.ifBlank { it.optStr("username") } } ?: "",
        )
    }
}
