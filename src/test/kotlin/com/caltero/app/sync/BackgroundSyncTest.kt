package com.caltero.app.sync

import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.caltero.app.CalteroApiClient
import com.caltero.app.CalteroNotificationHelper
import com.caltero.app.testing.AppTesting.room
import com.caltero.app.testing.AppTesting.signIn
import com.caltero.app.testing.AppTesting.until
import com.caltero.app.testing.AppTesting.waitFor
import com.caltero.app.testing.StubServer
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackgroundSyncTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var user: StubServer.User
    private lateinit var other: StubServer.User
    private var roomId = 0

    /**
     * A signed-in user with a chat room that [other] opened and wrote in. WorkManager runs nothing
     * on its own here, so queued work waits for the worker each test runs.
     */
    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        StubServer.ensureRunning()
        user = StubServer.signUp()
        other = StubServer.signUp()
        signIn(user)
        roomId = StubServer.post("chat-rooms/open/", JSONObject().put("username", user.username), other.access).getInt("id")
        StubServer.post("messages/", JSONObject().put("chat_room", roomId).put("text", "سلام"), other.access)
    }

    private fun queueMessage(text: String) = runBlocking(Dispatchers.IO) {
        OutboxProcessor.getInstance(app).enqueue(
            "send_message", "messages/", payloadJson = JSONObject().put("chat_room", roomId).put("text", text).toString()
        )
    }

    private fun serverTexts(): List<String> =
        StubServer.get("chat-rooms/$roomId/messages/", other.access).getJSONArray("results")
            .let { rows -> (0 until rows.length()).map { rows.getJSONObject(it).getString("text") } }

    /** Runs [block] on a worker thread; the client answers on the main looper, which waitFor idles. */
    private fun <T> offMain(block: suspend () -> T): T = waitFor { done -> thread { done(runBlocking { block() }) } }

    @Test
    fun theSchedulerEnqueuesPeriodicAndImmediateWorkAndStartsAndStopsTheService() {
        CalteroSyncScheduler.schedule(app)
        CalteroSyncScheduler.syncNow(app)
        val work = WorkManager.getInstance(app)
        assertEquals(1, work.getWorkInfosForUniqueWork("caltero_periodic_sync").get().size)
        assertEquals(1, work.getWorkInfosForUniqueWork("caltero_immediate_sync").get().size)

        CalteroSyncScheduler.startInstant(app)
        assertEquals(CalteroSyncService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        CalteroSyncScheduler.stopInstant(app)
        assertEquals(CalteroSyncService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun theWorkerFlushesAQueuedMessageAndPullsTheRoomIntoRoom() {
        queueMessage("درود")
        val worker = TestListenableWorkerBuilder.from(app, CalteroSyncWorker::class.java).build()

        assertEquals(ListenableWorker.Result.success(), offMain { worker.doWork() })
        assertEquals(listOf("سلام", "درود"), serverTexts())
        assertEquals(listOf("سلام", "درود"), room { chatDao().getMessagesForRoomSync(roomId) }.map { it.text })
        assertTrue(room { syncDao().getPendingMutations() }.isEmpty())
    }

    @Test
    fun theServicePostsItsForegroundNotificationAndSyncs() {
        val service = Robolectric.buildService(CalteroSyncService::class.java).create().startCommand(0, 1)
        try {
            val notification = shadowOf(service.get()).lastForegroundNotification
            assertEquals(CalteroNotificationHelper.CHANNEL_SYNC, notification.channelId)
            until { room { chatDao().getAllChatRoomsSync() }.any { it.id == roomId } }
        } finally {
            service.destroy()
        }
    }

    @Test
    fun aRetriedMutationKeepsItsIdempotencyKeySoTheServerAppliesItOnce() {
        queueMessage("یک بار")
        val queued = room { syncDao().getPendingMutations() }.single()
        // An earlier attempt reached the server, but its answer was lost.
        waitFor<Boolean> { done ->
            CalteroApiClient.getInstance(app).executeWithIdempotency(
                queued.httpMethod, queued.endpoint, queued.payloadJson, queued.idempotencyKey,
                object : CalteroApiClient.Callback<JSONObject> {
                    override fun onSuccess(result: JSONObject) = done(true)
                    override fun onError(error: String) = done(false)
                })
        }

        assertTrue(offMain { OutboxProcessor.getInstance(app).processOutbox() })
        assertEquals(listOf("سلام", "یک بار"), serverTexts())
    }
}
