package com.caltero.app.testing

import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.random.Random
import org.json.JSONObject

/**
 * Test harness for the backend replacement, stubs/server.py (the settings in
 * res/values/settings.xml point the app at it on 127.0.0.1:8000).
 *
 * ensureRunning() starts the server from the project root when nothing answers /stub/health and
 * leaves it running (other test JVMs may share it; `pkill -f stubs/server.py` stops it). Tests set
 * up their own data through the public API with fresh random users, so they don't depend on each
 * other.
 */
object StubServer {
    const val ROOT = "http://127.0.0.1:8000"
    const val API = "$ROOT/api/"

    data class User(val access: String, val refresh: String, val id: Int, val username: String, val phone: String)

    @Synchronized
    fun ensureRunning() {
        allowPatch()
        if (healthy()) return
        val root = generateSequence(File("").absoluteFile) { it.parentFile }
            .first { File(it, "stubs/server.py").isFile }
        val log = File(root, "target/stub-server.log").apply { parentFile.mkdirs() }
        ProcessBuilder("python3", "stubs/server.py", "--port", "8000")
            .directory(root)
            .redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.appendTo(log))
            .start()
        val deadline = System.currentTimeMillis() + 15_000
        while (!healthy()) {
            check(System.currentTimeMillis() < deadline) { "stubs/server.py did not start; see $log" }
            Thread.sleep(100)
        }
    }

    /**
     * Android's HttpURLConnection sends PATCH, the host JVM's refuses it: give the host the same
     * method list (TRACE, which the app never sends, makes room). Needs java.net opened (pom.xml).
     */
    private fun allowPatch() {
        val field = HttpURLConnection::class.java.getDeclaredField("methods").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val methods = field.get(null) as Array<String>
        if ("PATCH" !in methods) methods[methods.indexOf("TRACE")] = "PATCH"
    }

    /** The last code the server generated for [phone] (sign-in, phone change, account deletion). */
    fun otp(phone: String): String =
        request("GET", "$ROOT/stub/otp/?phone=" + URLEncoder.encode(phone, "UTF-8")).getString("code")

    /** Marks a gateway payment paid (by payment id or authority), as only a test may. */
    fun markPaid(paymentId: String): JSONObject = request("POST", "$ROOT/stub/payments/$paymentId/paid", JSONObject())

    /** The push tokens the server holds for [username] (registered through push/register/). */
    fun pushTokens(username: String): List<String> =
        request("GET", "$ROOT/stub/push/?username=" + URLEncoder.encode(username, "UTF-8")).getJSONArray("tokens")
            .let { tokens -> (0 until tokens.length()).map(tokens::getString) }

    fun randomPhone(): String = "09" + (1..9).joinToString("") { Random.nextInt(10).toString() }

    /** Signs a fresh user up through OTP and registration and returns its tokens. */
    fun signUp(username: String = "t" + Random.nextLong(1_000_000_000L, 9_999_999_999L)): User {
        val phone = randomPhone()
        post("auth/otp/send/", JSONObject().put("phone", phone))
        val verify = post("auth/otp/verify/", JSONObject().put("phone", phone).put("code", otp(phone)))
        val session = post(
            "auth/otp/register/",
            JSONObject().put("register_token", verify.getString("register_token")).put("username", username)
                .put("business_name", username).put("province", "سیستان و بلوچستان").put("city", "زاهدان"),
        )
        val user = session.getJSONObject("user")
        return User(session.getString("access"), session.getString("refresh"), user.getInt("id"), username, phone)
    }

    fun get(path: String, token: String? = null): JSONObject = request("GET", API + path, null, token)

    fun post(path: String, body: JSONObject, token: String? = null): JSONObject = request("POST", API + path, body, token)

    /** Multipart POST with one file part, e.g. a post: upload("posts/", mapOf("caption" to "…"), "media", "a.jpg", bytes, token). */
    fun upload(path: String, fields: Map<String, String>, fileField: String, fileName: String, bytes: ByteArray, token: String): JSONObject {
        val boundary = "stub" + System.nanoTime()
        val body = java.io.ByteArrayOutputStream().apply {
            fields.forEach { (k, v) -> write("--$boundary\r\nContent-Disposition: form-data; name=\"$k\"\r\n\r\n$v\r\n".toByteArray()) }
            write("--$boundary\r\nContent-Disposition: form-data; name=\"$fileField\"; filename=\"$fileName\"\r\n".toByteArray())
            write("Content-Type: application/octet-stream\r\n\r\n".toByteArray())
            write(bytes)
            write("\r\n--$boundary--\r\n".toByteArray())
        }.toByteArray()
        return request("POST", API + path, token = token, raw = body, type = "multipart/form-data; boundary=$boundary")
    }

    private fun healthy(): Boolean = runCatching { request("GET", "$ROOT/stub/health").optBoolean("ok") }.getOrDefault(false)

    private fun request(
        method: String,
        url: String,
        body: JSONObject? = null,
        token: String? = null,
        raw: ByteArray? = body?.toString()?.toByteArray(),
        type: String = "application/json; charset=utf-8",
    ): JSONObject {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.requestMethod = method
        conn.connectTimeout = 2_000
        conn.readTimeout = 10_000
        if (token != null) conn.setRequestProperty("Authorization", "Bearer $token")
        if (raw != null) {
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", type)
            conn.outputStream.use { it.write(raw) }
        }
        val code = conn.responseCode
        val text = (if (code < 400) conn.inputStream else conn.errorStream)?.bufferedReader()?.use { it.readText() }.orEmpty()
        check(code < 400) { "$method $url -> $code $text" }
        return JSONObject(text)
    }
}
