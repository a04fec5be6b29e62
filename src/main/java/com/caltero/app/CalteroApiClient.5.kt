package com.caltero.app

import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.File
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

class CalteroApiClient {
    private val activeConnections: MutableSet<HttpURLConnection> = Collections.newSetFromMap(ConcurrentHashMap<HttpURLConnection, Boolean>())
    /**
     * Up to ten requests run at once; further calls queue on the pool.
     */
    private val executor: ExecutorService = Executors.newFixedThreadPool(10)

    interface Callback<T> {
        fun onSuccess(result: T)
        fun onError(error: String)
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
        val urlString = "https://api.app-backend.example/api/" + endpoint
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
                urlConnection.setRequestProperty("Authorization", "Bearer $token")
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
}
