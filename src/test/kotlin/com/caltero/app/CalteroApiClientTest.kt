package com.caltero.app

import android.os.Looper
import com.caltero.app.core.ApiClient
import com.caltero.app.network.TokenStorage
import com.caltero.app.testing.StubServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalteroApiClientTest {

    private lateinit var api: CalteroApiClient

    @Before
    fun setUp() {
        StubServer.ensureRunning()
        // Each test gets a fresh application, so the two singletons are built again on it.
        for (type in listOf(CalteroApiClient::class.java, TokenStorage::class.java)) {
            type.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        api = CalteroApiClient.getInstance(RuntimeEnvironment.getApplication())
    }

    /** Runs one client call and waits on the main looper for its callback. */
    private fun <T> call(block: (CalteroApiClient.Callback<T>) -> Unit): Result<T> {
        var outcome: Result<T>? = null
        block(object : CalteroApiClient.Callback<T> {
            override fun onSuccess(result: T) { outcome = Result.success(result) }
            override fun onError(error: String) { outcome = Result.failure(Exception(error)) }
        })
        val deadline = System.currentTimeMillis() + 20_000
        while (outcome == null) {
            check(System.currentTimeMillis() < deadline) { "no callback" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return outcome!!
    }

    @Test
    fun otpSignInThroughTheClientSignsInCoreApiClientToo() {
        val phone = StubServer.randomPhone()
        val username = "cac" + System.nanoTime() % 1_000_000_000
        call<JSONObject> { api.sendOtp(phone, it) }.getOrThrow()
        // A new number gets a register token instead of a session.
        val verify = call<JSONObject> { api.verifyOtp(phone, StubServer.otp(phone), it) }.getOrThrow()
        val registered = call<JSONObject> {
            api.registerWithPhoneOtp(verify.getString("register_token"), username, username, "سیستان و بلوچستان", "زاهدان", it)
        }.getOrThrow()
        assertEquals(registered.getJSONObject("user").getInt("id"), api.currentUserId)
        assertTrue(ApiClient.isAuthenticated())
        api.logout()
        assertFalse(ApiClient.isAuthenticated())

        // The known number signs straight in.
        call<JSONObject> { api.sendOtp(phone, it) }.getOrThrow()
        call<JSONObject> { api.verifyOtp(phone, StubServer.otp(phone), it) }.getOrThrow()
        assertTrue(api.isLoggedIn())
        assertEquals(username, api.currentUsername)
        assertTrue(ApiClient.isAuthenticated())
        assertEquals(api.getToken(), ApiClient.accessToken)
        assertEquals(username, call<JSONObject> { api.getCurrentUserProfile(it) }.getOrThrow().getString("username"))
        api.logout()
    }

    @Test
    fun aRefusedCallReachesOnErrorWithTheServersMessage() {
        val error = call<JSONObject> { api.verifyOtp(StubServer.randomPhone(), "123456", it) }.exceptionOrNull()
        assertEquals("کد تایید نادرست یا منقضی شده است", error?.message)
    }

    @Test
    fun anExpiredAccessTokenIsRefreshedAndARefusedRefreshSignsOut() {
        val user = StubServer.signUp()
        api.setTokens("expired", user.refresh)
        assertEquals(user.username, call<JSONObject> { api.getCurrentUserProfile(it) }.getOrThrow().getString("username"))
        assertNotEquals("expired", api.getToken())

        api.setTokens("expired", "revoked")
        assertTrue(call<JSONObject> { api.markNotificationsReadAll(it) }.isFailure)
        assertFalse(api.isLoggedIn())
        assertFalse(ApiClient.isAuthenticated())
    }

    @Test
    fun aListIsReadFromThePagesResults() {
        val user = StubServer.signUp()
        val post = StubServer.upload("posts/", mapOf("caption" to "list"), "media", "a.jpg", byteArrayOf(1, 2, 3), user.access)
        val posts = call<JSONArray> { api.getPosts(1, null, it) }.getOrThrow()
        assertTrue((0 until posts.length()).any { posts.getJSONObject(it).getInt("id") == post.getInt("id") })
    }
}
