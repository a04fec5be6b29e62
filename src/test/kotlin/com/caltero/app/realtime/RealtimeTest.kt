package com.caltero.app.realtime

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Looper
import com.caltero.app.testing.AppTesting.room
import com.caltero.app.testing.AppTesting.signIn
import com.caltero.app.testing.AppTesting.until
import com.caltero.app.testing.StubServer
import com.caltero.app.ui.navigation.CalteroDeepLinkRouter
import com.caltero.app.ui.navigation.CalteroRoutes
import com.google.firebase.messaging.RemoteMessage
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RealtimeTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** Hands a data message to the service as the push host would. */
    private fun push(vararg data: Pair<String, String>) =
        Robolectric.setupService(CalteroFirebaseMessagingService::class.java)
            .onMessageReceived(RemoteMessage.Builder("caltero@fcm.googleapis.com").setData(mapOf(*data)).build())

    /** The route that ui.MainActivity reaches for a notification's tap: its intent's deep_link through the router. */
    private fun tapRoute(notification: Notification): String? {
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertNotNull(app.packageManager.resolveActivity(tap, 0))
        CalteroDeepLinkRouter.handle(Uri.parse(tap.getStringExtra("deep_link")))
        return CalteroDeepLinkRouter.pendingRoute.value.also { CalteroDeepLinkRouter.consume() }
    }

    @Test
    fun aChatPushShowsANotificationWhoseTapOpensTheChatRoute() {
        push("type" to "chat_message", "chat_room_id" to "12", "sender_name" to "مینا", "message" to "پارچه رسید")

        val shown = notifications.getNotification(12)
        assertEquals(CalteroFirebaseMessagingService.CHANNEL_CHAT, shown.channelId)
        assertEquals("مینا", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(CalteroRoutes.chatRoomRoute(12), tapRoute(shown))
    }

    @Test
    fun eachPushTypeHasItsChannelAndLink() {
        push("type" to "order_update", "order_id" to "42", "status" to "shipped")
        push("type" to "payment", "success" to "true")
        push("type" to "social", "action" to "follow", "username" to "sara")

        val order = notifications.getNotification(10042)
        assertEquals(CalteroFirebaseMessagingService.CHANNEL_ORDERS, order.channelId)
        assertEquals("مرسوله ارسال شد", order.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("orders/42", tapRoute(order))
        val payment = notifications.getNotification(20000)
        assertEquals(CalteroFirebaseMessagingService.CHANNEL_PAYMENTS, payment.channelId)
        assertEquals("wallet", tapRoute(payment))
        val social = notifications.getNotification("follow".hashCode())
        assertEquals(CalteroFirebaseMessagingService.CHANNEL_SOCIAL, social.channelId)
        assertNull(social.contentIntent)
    }

    @Test
    fun aNewTokenIsStoredAndRegisteredWithTheServerWhenSignedIn() {
        StubServer.ensureRunning()
        val user = StubServer.signUp()
        signIn(user)
        val token = "fcm-" + System.nanoTime()

        Robolectric.setupService(CalteroFirebaseMessagingService::class.java).onNewToken(token)

        assertEquals(token, CalteroFirebaseMessagingService.cachedToken(app))
        until { token in StubServer.pushTokens(user.username) }

        // The device's token then belongs to the user who signs in on it next.
        val next = StubServer.signUp()
        signIn(next)
        Robolectric.setupService(CalteroFirebaseMessagingService::class.java).onNewToken(token)
        until { token in StubServer.pushTokens(next.username) }
        assertFalse(token in StubServer.pushTokens(user.username))
    }

    @Test
    fun theEngineNotifiesANewMessageItPolledUntilStopped() {
        StubServer.ensureRunning()
        val user = StubServer.signUp()
        val other = StubServer.signUp()
        signIn(user)
        val roomId = StubServer.post("chat-rooms/open/", JSONObject().put("username", user.username), other.access).getInt("id")
        fun send(text: String) = StubServer.post("messages/", JSONObject().put("chat_room", roomId).put("text", text), other.access)
        fun poll() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        fun settle() = repeat(3) { poll(); Thread.sleep(200) }
        val engine = CalteroRealtimeNotificationEngine.getInstance(app)

        send("سلام")
        engine.start()
        // The first pull fills Room without raising anything.
        until { room { chatDao().getMessagesForRoomSync(roomId) }.size == 1 }
        assertEquals(0, notifications.allNotifications.size)

        send("پارچه رسید")
        until { poll(); notifications.getNotification(roomId) != null }
        assertEquals(other.username, notifications.getNotification(roomId).extras.getString(Notification.EXTRA_TITLE))
        assertEquals("پارچه رسید", notifications.getNotification(roomId).extras.getString(Notification.EXTRA_TEXT))

        engine.stop()
        settle()
        send("بعد از توقف")
        settle()
        assertEquals(2, room { chatDao().getMessagesForRoomSync(roomId) }.size)
    }
}
