package com.caltero.app.storage

import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.AppPreferencesDto
import com.caltero.app.core.StoreOrderDto
import com.caltero.app.core.StoryDto
import com.caltero.app.core.SupportTicketDto
import com.caltero.app.core.awaitMain
import com.caltero.app.core.pngBytes
import com.caltero.app.core.signIn
import com.caltero.app.core.waitUntil
import com.caltero.app.testing.StubServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SyncQueueTest {
    @Before
    fun server() = StubServer.ensureRunning()

    @Test
    fun optimisticLikeSaveAndFollowReachTheServerAndA404IsDropped() {
        val me = signIn()
        val other = StubServer.signUp()
        val photo = AndroidUtilities.PickedFileData("p.png", "image/png", pngBytes(8, 8))
        val post = awaitMain { ApiClient.createPostMultipart(listOf(photo), "سوزن‌دوزی", onDone = it) }.getOrThrow()
        CalteroStorage.savePosts(listOf(post, post.copy(id = 987_654_321)))

        CalteroStorage.togglePostLike(987_654_321)
        CalteroStorage.togglePostLike(post.id)
        CalteroStorage.togglePostSave(post.id)
        CalteroStorage.toggleFollowAuthor(other.username)
        assertTrue(CalteroStorage.getPosts().first { it.id == post.id }.isLiked)
        waitUntil { CalteroStorage.popOutboxBatch().size == 4 }

        SyncQueue.syncNow()
        waitUntil { CalteroStorage.popOutboxBatch().isEmpty() }
        val onServer = StubServer.get("posts/${post.id}/", me.access)
        assertTrue(onServer.getBoolean("liked_by_me"))
        assertTrue(onServer.getBoolean("saved_by_me"))
        assertTrue(StubServer.get("users/by_username/${other.username}/", me.access).getBoolean("is_following"))
    }

    @Test
    fun syncNowPullsOrdersAndNotificationsIntoTheCache() {
        val customer = StubServer.signUp()
        val tailor = signIn()
        val order = StubServer.post("orders/", JSONObject().put("title", "پیراهن بلوچی").put("tailor", tailor.id).put("budget", 5_000_000), customer.access)
        val orderId = order.getInt("id")

        waitUntil {
            SyncQueue.syncNow()
            CalteroStorage.ordersCache.any { it.id == orderId } && CalteroStorage.notificationsCache.any { it.targetOrderId == orderId }
        }
        val cached = CalteroStorage.ordersCache.first { it.id == orderId }
        assertEquals("tailor", cached.role)
        assertEquals(customer.username, cached.counterpartyUsername)
    }

    @Test
    fun preferencesStoriesStoreOrdersAndTicketsSavedToDiskComeBackAfterARestart() {
        CalteroStorage.saveAppPreferences(AppPreferencesDto(notificationsChat = false, chatFontSize = 18))
        CalteroStorage.saveStories(listOf(StoryDto(7, 3, "zari", "زری", isViewed = true), StoryDto(5, 3, "zari", "زری")))
        CalteroStorage.saveStoreOrders(listOf(StoreOrderDto(4, "#4", "G1", "seller", "", "", 900_000, 0, 0, true, "paid", "پرداخت شده", true, "", "", false, "", emptyList())))
        CalteroStorage.saveSupportTickets(listOf(SupportTicketDto(9, "سفارش دیرکرد", "متن", "orders", "open", "")))
        CalteroStorage.popOutboxBatch() // runs after the queued writes

        // A new process starts with these caches at their defaults, then init reads the disk.
        mapOf("preferencesCache" to AppPreferencesDto(), "storiesCache" to emptyList<Any>(), "storeOrdersCache" to emptyList<Any>(), "supportTicketsCache" to emptyList<Any>())
            .forEach { (name, fresh) -> CalteroStorage::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, fresh) }
        CalteroStorage.init(RuntimeEnvironment.getApplication())
        assertEquals(AppPreferencesDto(notificationsChat = false, chatFontSize = 18), CalteroStorage.preferencesCache)
        assertEquals(listOf(7, 5), CalteroStorage.storiesCache.map { it.id })
        assertTrue(CalteroStorage.storiesCache[0].isViewed)
        assertEquals(listOf("seller" to 900_000L), CalteroStorage.storeOrdersCache.map { it.role to it.totalRial })
        assertEquals(listOf("سفارش دیرکرد"), CalteroStorage.supportTicketsCache.map { it.title })
    }
}
