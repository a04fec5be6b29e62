package com.caltero.app.sync

import android.app.NotificationManager
import android.content.Context
import com.caltero.app.CalteroNotificationHelper
import com.caltero.app.testing.AppTesting.room
import com.caltero.app.testing.AppTesting.signIn
import com.caltero.app.testing.AppTesting.waitFor
import com.caltero.app.testing.StubServer
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalteroSyncManagerTest {

    private lateinit var user: StubServer.User
    private lateinit var sync: CalteroSyncManager

    @Before
    fun setUp() {
        StubServer.ensureRunning()
        user = StubServer.signUp()
        signIn(user)
        sync = CalteroSyncManager.getInstance(RuntimeEnvironment.getApplication())
        CalteroNotificationHelper(RuntimeEnvironment.getApplication()).createChannels()
    }

    /** A pull on a worker thread; the client answers on the main looper, which waitFor idles. */
    private fun pull() = waitFor<CalteroSyncManager.Snapshot?> { done -> thread { done(runBlocking { sync.syncAwait("test") }) } }!!

    private fun follower() = StubServer.signUp().also {
        StubServer.post("users/${user.username}/toggle_follow/", JSONObject(), it.access)
    }

    private fun postedNotifications() =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .allNotifications.size

    @Test
    fun theFirstPullIsSilentAndLaterPullsRaiseOnlyWhatIsNew() {
        follower()
        val first = pull()
        assertEquals(1, first.newNotifications)
        assertEquals(0, postedNotifications())

        follower()
        val second = pull()
        assertEquals(1, second.newNotifications)
        assertEquals(1, postedNotifications())
        assertEquals(2, room { notificationDao().getAllNotificationsSync() }.size)

        assertEquals(0, pull().newNotifications)
    }
}
