package com.caltero.app.core

import com.caltero.app.testing.StubServer
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    @Before
    fun server() = StubServer.ensureRunning()

    @Test
    fun otpSignUpAndSignInLeaveASessionThatSurvivesARestart() {
        val phone = StubServer.randomPhone()
        val username = "u" + Random.nextLong(1_000_000_000L, 9_999_999_999L)
        awaitMain<Result<*>> { ApiClient.sendOtp(phone, it) }.getOrThrow()
        val verify = awaitMain { ApiClient.verifyOtp(phone, StubServer.otp(phone), it) }.getOrThrow()
        assertFalse(ApiClient.isAuthenticated())
        awaitMain { ApiClient.registerWithOtp(verify.getString("register_token"), username, "کارگاه", "تهران", "تهران", it) }.getOrThrow()
        assertTrue(ApiClient.isAuthenticated())

        ApiClient.logout()
        signIn(StubServer.User("", "", 0, username, phone))
        ApiClient.init(RuntimeEnvironment.getApplication())

        assertTrue(ApiClient.isAuthenticated())
        assertEquals(username, ApiClient.currentUsername)
        assertEquals(username, awaitMain { ApiClient.fetchMe(it) }.getOrThrow().username)
    }

    @Test
    fun aFailingCallReachesTheCallerWithTheServersMessage() {
        val me = signIn()
        val error = awaitMain { ApiClient.toggleFollowUser(me.username, it) }.exceptionOrNull() as ApiClient.HttpError
        assertEquals(400, error.code)
        assertEquals("نمی‌توانید خودتان را دنبال کنید", error.message)
    }

    @Test
    fun aRejectedTokenIsRefreshedOnceAndAFailedRefreshEndsTheSession() {
        val me = signIn()
        ApiClient.accessToken = "stale"
        assertEquals(me.username, awaitMain { ApiClient.fetchMe(it) }.getOrThrow().username)
        assertNotEquals("stale", ApiClient.accessToken)

        var expired = false
        ApiClient.onAuthExpired = { expired = true }
        ApiClient.accessToken = "stale"
        ApiClient.refreshToken = "revoked"
        val error = awaitMain { ApiClient.fetchMe(it) }.exceptionOrNull() as ApiClient.HttpError
        ApiClient.onAuthExpired = null
        assertEquals(401, error.code)
        assertTrue(expired)
        assertFalse(ApiClient.isAuthenticated())
    }

    @Test
    fun errorTextIsTakenFromDetailThenErrorThenMessageThenTheFirstField() {
        val bodies = listOf(
            400 to """{"message": "m", "error": "e", "detail": "d"}""" to "d",
            400 to """{"message": "m", "error": "e"}""" to "e",
            400 to """{"message": "m"}""" to "m",
            400 to """{"phone_number": ["شماره نامعتبر است"]}""" to "شماره نامعتبر است",
            409 to """["تکراری"]""" to "تکراری",
            502 to "Bad Gateway" to "Bad Gateway",
            502 to "" to "خطای سرور (502)",
        )
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        bodies.forEachIndexed { i, (answer, _) ->
            http.createContext("/e$i") { ex ->
                val bytes = answer.second.toByteArray()
                ex.sendResponseHeaders(answer.first, if (bytes.isEmpty()) -1 else bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
        }
        http.start()
        try {
            bodies.forEachIndexed { i, (answer, expected) ->
                val result = ApiClient.executeJsonSync("GET", "http://127.0.0.1:${http.address.port}/e$i", auth = false)
                assertEquals(answer.second, expected, result.exceptionOrNull()?.message)
            }
        } finally {
            http.stop(0)
        }
    }
}
