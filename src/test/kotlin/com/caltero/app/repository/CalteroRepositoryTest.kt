package com.caltero.app.repository

import com.caltero.app.data.local.entities.PostEntity
import com.caltero.app.models.BodyMeasurements
import com.caltero.app.models.ChatMessage
import com.caltero.app.models.ChatRoom
import com.caltero.app.models.Order
import com.caltero.app.models.Post
import com.caltero.app.testing.AppTesting.room
import com.caltero.app.testing.AppTesting.signIn
import com.caltero.app.testing.AppTesting.stopStubServer
import com.caltero.app.testing.AppTesting.until
import com.caltero.app.testing.AppTesting.waitFor
import com.caltero.app.testing.StubServer
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CalteroRepositoryTest {

    private lateinit var user: StubServer.User
    private lateinit var repo: CalteroRepository

    @Before
    fun setUp() {
        StubServer.ensureRunning()
        user = StubServer.signUp()
        signIn(user)
        repo = CalteroRepository(RuntimeEnvironment.getApplication())
    }

    private fun cachedPost(id: Int) = room { postDao().getPosts(null, 1000, 0).first() }.firstOrNull { it.id == id }

    @Test
    fun aFeedPageIsServedFromRoomWhenTheServerIsDown() {
        val postId = StubServer.upload("posts/", mapOf("caption" to "از کش"), "media", "a.jpg", byteArrayOf(1, 2, 3), user.access)
            .getInt("id")
        val online = waitFor<List<Post>?> { done -> repo.fetchPosts(1, null) { posts, _ -> done(posts) } }
        assertTrue(online!!.any { it.id == postId })
        until { cachedPost(postId) != null }

        stopStubServer()
        try {
            // Page 2 has no cache-first read: this is the answer to the failed request.
            val (posts, error) = waitFor<Pair<List<Post>?, String?>> { done -> repo.fetchPosts(2, null) { p, e -> done(p to e) } }
            assertNull(error)
            assertEquals("از کش", posts!!.single { it.id == postId }.caption)
        } finally {
            StubServer.ensureRunning()
        }
    }

    @Test
    fun aLikeTheServerRefusesIsRevertedInRoom() {
        val missing = 2_000_000_000
        room {
            postDao().insertAll(listOf(PostEntity(missing, 1, "x", null, false, "s", "", "dastdoz", null, null, false, "[]",
                0, 0, 0, false, false, "")))
        }
        val status = waitFor<Boolean> { done -> repo.toggleLike(missing, false, 5) { done(it) } }
        assertFalse(status)
        // The optimistic write (liked, 6) is undone with the caller's values, not the row's old ones.
        until { cachedPost(missing)?.let { !it.isLikedByMe && it.likesCount == 5 } == true }
        Thread.sleep(200)
        assertEquals(5, cachedPost(missing)!!.likesCount)
    }

    @Test
    fun anOrderIsCreatedAndReadBack() {
        val id = waitFor<Int?> { done ->
            repo.createOrderWithId(null, "کت دامادی", "یقه انگلیسی", "کت", "فاستونی", BodyMeasurements(chest = 102f)) { id, _ -> done(id) }
        }!!
        val orders = waitFor<List<Order>?> { done -> repo.fetchOrders { list, _ -> done(list) } }
        assertEquals("کت دامادی", orders!!.single { it.id == id }.title)
        until { room { tailoringOrderDao().getAllOrdersSync() }.any { it.id == id } }
        val cached = room { tailoringOrderDao().getAllOrdersSync() }.single { it.id == id }
        assertEquals("فاستونی", cached.fabricType)
        assertTrue(cached.measurementsJson!!.contains("102"))
    }

    @Test
    fun chatMessagesGoOutThroughTheRoomsQueueInOrder() {
        val other = StubServer.signUp()
        val chat = waitFor<ChatRoom?> { done -> repo.openChatRoom(other.id, other.username) { r, _ -> done(r) } }!!
        val sent = mutableListOf<ChatMessage?>()
        val pending = listOf("سلام", "قیمت؟").map { text -> repo.sendOptimisticMessage(chat.id, text) { m, _ -> sent += m } }
        assertTrue(pending.all { it.id < 0 })
        until { sent.size == 2 }
        assertEquals(listOf("سلام", "قیمت؟"), sent.map { it!!.text })
        assertTrue(sent[0]!!.id in 1 until sent[1]!!.id)

        val serverTexts = StubServer.get("chat-rooms/${chat.id}/messages/", other.access).getJSONArray("results")
            .let { arr -> (0 until arr.length()).map { arr.getJSONObject(it).getString("text") } }
        assertEquals(listOf("سلام", "قیمت؟"), serverTexts)
        // The pending rows are replaced by the server's copies.
        until { room { chatDao().getMessagesForRoomSync(chat.id) }.map { it.id } == sent.map { it!!.id } }
    }

    @Test
    fun aRefusedCallReachesTheCallerWithTheServersMessage() {
        val (ok, error) = waitFor<Pair<Boolean, String?>> { done -> repo.withdrawWallet(1_000L, "IR" + "0".repeat(24)) { ok, e -> done(ok to e) } }
        assertFalse(ok)
        assertEquals("حداقل مبلغ برداشت ۱۰,۰۰۰ تومان است.", error)
    }
}
