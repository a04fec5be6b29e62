package com.caltero.app

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import kotlin.text.Charsets
import org.json.JSONArray
import org.json.JSONObject

class CalteroApiClient(
    private val context: Context, private val executor: ExecutorService,
    private val mainHandler: Handler,
    private val prefs: SharedPreferences
) {

    // ─── Connection Tracking ──────────────────────────────────────────────────────
    private val activeConnections = java.util.Collections.synchronizedSet(mutableSetOf<HttpURLConnection>())

    /**
     * Results are delivered through postSuccess/postError, with the main handler available for
     * that hand-off.
     */
    interface Callback<T> {
        fun onSuccess(result: T)
        fun onError(error: String)
    }

    // ─── Private HTTP Helpers ─────────────────────────────────────────────────────
    private fun executeHttp(method: String, endpoint: String, jsonBody: String?, auth: Boolean): String {
        val url = URL("https://app-backend.example/api/$endpoint")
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
                val url = URL("https://app-backend.example/api/$endpoint")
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
            val url = java.net.URL("https://app-backend.example/api/auth/token/refresh/")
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

}
