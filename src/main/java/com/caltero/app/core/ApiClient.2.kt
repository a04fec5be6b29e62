package com.caltero.app.core

import android.util.Log
import java.net.URLEncoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

object ApiClient {
    private const val TAG = "CalteroApiClient"
    private var client: OkHttpClient? = null
    private val JSON_MEDIA = "application/json; charset=utf-8".toMediaType()
    private val networkExecutor: ExecutorService = Executors.newCachedThreadPool()
    private val refreshLock = Any()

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
                t.isBlank() || t.length >= 180 -> "خطای سرور ($code)"
                else -> t
            }
        }.getOrDefault("خطای سرور ($code)")
    }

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
            val url = if (path.startsWith("http")) path else "" + path.trimStart(*charArrayOf())
            val reqBuilder = Request.Builder()
                .url(url)
                .header("Accept", "application/json")
                .header("User-Agent", "")
            if (!skipAuthHeader && !accessToken.isNullOrBlank()) {
                reqBuilder.header("Authorization", "Bearer $accessToken")
            }
            val bodyStr = body?.toString()
            val reqBody = when {
                bodyStr != null -> bodyStr.toRequestBody(JSON_MEDIA)
                method in listOf("POST", "PUT", "PATCH") -> "{}".toRequestBody(JSON_MEDIA)
                else -> null
            }
            when (method) {
                "GET" -> reqBuilder.get()
                "POST" -> reqBuilder.post(reqBody!!)
                "PUT" -> reqBuilder.put(reqBody!!)
                "PATCH" -> reqBuilder.patch(reqBody!!)
                "DELETE" -> if (reqBody != null) reqBuilder.delete(reqBody) else reqBuilder.delete()
            }
            val response = getClient().newCall(reqBuilder.build()).execute()
            val code = response.code
            val text = response.body?.string().orEmpty()
            response.close()

            if (code == 401 && !retriedAfterRefresh && !skipAuthHeader) {
                val hadToken = !accessToken.isNullOrBlank()
                val refreshed = hadToken && tryRefreshTokenSync()
                if (refreshed) {
                    return executeJsonSync(method, path, body, auth, true)
                }
                if (!auth && hadToken) {
                    return executeJsonSync(method, path, body, false, true, skipAuthHeader = true)
                }
                if (auth) {
                    logout()
                    AndroidUtilities.runOnUIThread { unauthorizedCallback()?.invoke() }
                }
            }

            if (code !in 200..299) {
                return Result.failure(Exception(extractErrorMessage(text, code)))
            }
            when {
                text.isBlank() -> JSONObject()
                text.trim().startsWith("[") -> JSONObject().put("results", JSONArray(text.trim()))
                else -> JSONObject(text.trim())
            }
        }.onFailure { Log.e(TAG, "HTTP $method $path failed: ${it.message}") }
            .recoverCatching {
                throw Exception("خطا در ارتباط با سرور. لطفاً اینترنت خود را بررسی کنید.")
            }
    }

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
            val url = if (path.startsWith("http")) path else "" + path.trimStart(*charArrayOf())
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
            when (method.uppercase()) {
                "PATCH" -> reqBuilder.patch(body)
                "PUT" -> reqBuilder.put(body)
                else -> reqBuilder.post(body)
            }
            val response = getClient().newCall(reqBuilder.build()).execute()
            val code = response.code
            val text = response.body?.string().orEmpty()
            response.close()

            if (code == 401 && auth && !retriedAfterRefresh) {
                if (tryRefreshTokenSync()) {
                    return executeMultipartSync(method, path, fields, files, auth, true)
                }
                logout()
                AndroidUtilities.runOnUIThread { unauthorizedCallback()?.invoke() }
            }

            if (code !in 200..299) {
                return Result.failure(Exception(extractErrorMessage(text, code)))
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

    fun getJson(path: String, auth: Boolean = true, onDone: (Result<JSONObject>) -> Unit) {
        runAsync({ executeJsonSync("GET", path, auth = auth) }, onDone)
    }

    fun postJson(path: String, body: JSONObject, auth: Boolean = true, onDone: (Result<JSONObject>) -> Unit) {
        runAsync({ executeJsonSync("POST", path, body, auth) }, onDone)
    }

    fun patchJson(path: String, body: JSONObject, auth: Boolean = true, onDone: (Result<JSONObject>) -> Unit) {
        runAsync({ executeJsonSync("PATCH", path, body, auth) }, onDone)
    }

    fun deleteJson(path: String, body: JSONObject? = null, auth: Boolean = true, onDone: (Result<JSONObject>) -> Unit) {
        runAsync({ executeJsonSync("DELETE", path, body, auth) }, onDone)
    }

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

    private fun runAsync(call: () -> Result<JSONObject>, onDone: (Result<JSONObject>) -> Unit) {
        networkExecutor.execute {
            val out = call()
            AndroidUtilities.runOnUIThread { onDone(out) }
        }
    }

    private fun tryRefreshTokenSync(): Boolean = synchronized(refreshLock) {
        val refresh = refreshToken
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
        if (newAccess.isNullOrBlank()) return false
        accessToken = newAccess
        if (!newRefresh.isNullOrBlank()) refreshToken = newRefresh
        return true
    }

    private fun encodeUrlParam(raw: String): String =
        runCatching { URLEncoder.encode(raw, "UTF-8") }.getOrDefault(raw)

    fun sendOtp(phone: String, onDone: (Result<JSONObject>) -> Unit) {
        val normalized = AndroidUtilities.normalizePhone(phone)
        val body = JSONObject()
            .put("phone", normalized)
            .put("phone_number", normalized)
        runAsync({ executeJsonSync("POST", "auth/send-otp/", body, auth = false) }, onDone)
    }

    fun verifyOtp(phone: String, code: String, onDone: (Result<JSONObject>) -> Unit) {
        val normalized = AndroidUtilities.normalizePhone(phone)
        val body = JSONObject()
            .put("phone", normalized)
            .put("phone_number", normalized)
            .put("code", code.trim())
        runAsync({ executeJsonSync("POST", "auth/verify-otp/", body, auth = false) }, onDone)
    }

    fun verifyTwoFactor(twoFaToken: String, code: String, onDone: (Result<JSONObject>) -> Unit) {
        val body = JSONObject()
            .put("twofa_token", twoFaToken)
            .put("code", code.trim())
        runAsync({ executeJsonSync("POST", "auth/verify-2fa/", body, auth = false) }, onDone)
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
        runAsync({ executeJsonSync("POST", "auth/register-with-otp/", body, auth = false) }, onDone)
    }

    fun logoutAllDevices(onDone: (Result<JSONObject>) -> Unit) {
        postJson("auth/logout-all/", JSONObject(), onDone = onDone)
    }
}
