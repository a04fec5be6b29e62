package com.caltero.app

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONObject

// This file is an excerpt of the CalteroApiClient class. It holds the support ticket closing,
// fraud-report, bootstrap, stats and health requests, the push token unregistering, the upload
// id helpers, the generic callback posting, the singleton accessor and the phone number normalizer.
// Used here, declared in other parts:
//   private fun executeHttp(method: String, endpoint: String, jsonBody: String?, auth: Boolean): String
class CalteroApiClient private constructor(context: Context) {
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    interface Callback<T> {
        fun onSuccess(result: T)
        fun onError(error: String?)
    }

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

    companion object {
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
}
