package com.caltero.app.network

import com.caltero.app.testing.StubServer
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NetworkModuleTest {

    @Test
    fun aFeedPageIsReadWithTheStoredSessionsBearerToken() = runBlocking {
        StubServer.ensureRunning()
        val context = RuntimeEnvironment.getApplication()
        val user = StubServer.signUp()
        val post = StubServer.upload("posts/", mapOf("caption" to "feed"), "media", "a.jpg", byteArrayOf(1, 2, 3), user.access)
        StubServer.post("posts/${post.getInt("id")}/like/", JSONObject(), user.access)
        TokenStorage.getInstance(context).saveTokens(user.access, user.refresh)

        val page = NetworkModule.getApiService(context).getPosts(page = 1, limit = 30)
        assertTrue(page.isSuccessful)
        // liked_by_me is answered for the user the bearer token names.
        assertTrue(page.body()!!.results!!.first { it.id == post.getInt("id") }.likedByMe)
    }
}
