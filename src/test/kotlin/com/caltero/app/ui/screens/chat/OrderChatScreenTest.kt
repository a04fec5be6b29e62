package com.caltero.app.ui.screens.chat

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.text.StaticLayout
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.storage.SyncQueue
import com.caltero.app.testing.StubServer
import com.caltero.app.ui.actionbar.all
import com.caltero.app.ui.actionbar.button
import com.caltero.app.ui.actionbar.screen
import com.caltero.app.ui.actionbar.settleUntil
import com.caltero.app.ui.actionbar.signInAs
import com.caltero.app.ui.actionbar.tap
import com.caltero.app.ui.actionbar.tapAt
import com.caltero.app.ui.actionbar.type
import com.caltero.app.ui.cells.ChatMessageCell
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.screens.workspace.launchAbove
import com.caltero.app.ui.screens.workspace.open
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrderChatScreenTest {

    private fun room(customer: StubServer.User, tailor: StubServer.User) =
        StubServer.post("chat-rooms/open/", JSONObject().put("user_id", tailor.id), customer.access).getInt("id")

    /** Each line of the cell's text lies inside its bubble where the cell draws it. */
    private fun ChatMessageCell.drawsTextInsideBubble(): Boolean {
        var x = 0f
        draw(object : Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)) {
            override fun translate(dx: Float, dy: Float) {
                x = dx
                super.translate(dx, dy)
            }
        })
        fun field(name: String) = ChatMessageCell::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this)
        val bubble = field("bubbleRect") as RectF
        val layout = field("textLayout") as StaticLayout
        return (0 until layout.lineCount).all { x + layout.getLineLeft(it) >= bubble.left && x + layout.getLineRight(it) <= bubble.right }
    }

    @Test
    fun aDocumentSentWithoutCaptionShowsItsBubbleAndOpensOnATap() {
        StubServer.ensureRunning()
        val customer = StubServer.signUp()
        val tailor = StubServer.signUp()
        val roomId = room(customer, tailor)
        StubServer.upload("messages/", mapOf("chat_room" to "$roomId"), "file", "measurements.pdf", "%PDF-1.4".toByteArray(), tailor.access)

        signInAs(customer)
        val activity = launchAbove(OrderChatScreen(roomId))
        settleUntil { activity.screen.all<ChatMessageCell>().size == 1 }
        val cell = activity.screen.all<ChatMessageCell>().single()
        assertTrue(cell.drawsTextInsideBubble())
        val bubble = ChatMessageCell::class.java.getDeclaredField("bubbleRect").apply { isAccessible = true }.get(cell) as RectF
        cell.tapAt(bubble.centerX(), bubble.centerY())
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(CalteroStorage.getMessagesForRoom(roomId).single().mediaUrl, opened.dataString)
    }

    @Test
    fun aMessageIsSentThroughTheOutboxAndReadByThePeerWhoOpensTheChat() {
        StubServer.ensureRunning()
        val customer = StubServer.signUp()
        val tailor = StubServer.signUp()
        val roomId = room(customer, tailor)
        fun sent() = StubServer.get("chat-rooms/$roomId/messages/", customer.access).getJSONArray("results")

        signInAs(customer)
        val activity = launchAbove(OrderChatScreen(roomId))
        activity.screen.all<AtomicInputBox>().first().type("سلام، پارچه رسید؟")
        activity.screen.button("ارسال").tap()
        // Shown at once with its local id, then replaced by the server's copy once the server has answered.
        settleUntil { CalteroStorage.getMessagesForRoom(roomId).any { it.id > 0 } }
        assertEquals(1, sent().length())
        assertEquals("سلام، پارچه رسید؟", sent().getJSONObject(0).getString("text"))
        assertEquals(false, sent().getJSONObject(0).getBoolean("is_read"))
        assertTrue(activity.screen.all<ChatMessageCell>().single().drawsTextInsideBubble())

        signInAs(tailor)
        activity.open(OrderChatScreen(roomId))
        settleUntil { sent().getJSONObject(0).getBoolean("is_read") }
        settleUntil { activity.screen.all<ChatMessageCell>().size == 1 }
        assertEquals(false, CalteroStorage.getMessagesForRoom(roomId).single().isOutgoing)
        assertTrue(activity.screen.all<ChatMessageCell>().single().drawsTextInsideBubble())
    }

    @Test
    fun messagesReachThePeerInTheOrderTheyWereWritten() {
        StubServer.ensureRunning()
        val customer = StubServer.signUp()
        val tailor = StubServer.signUp()
        val roomId = room(customer, tailor)
        signInAs(customer)
        val activity = launchAbove(OrderChatScreen(roomId))

        // The first waits in the outbox, as one written while the server was unreachable.
        CalteroStorage.sendChatMessage(roomId, "اندازه‌ها را فرستادم")
        activity.screen.all<AtomicInputBox>().first().type("پارچه هم رسید؟")
        activity.screen.button("ارسال").tap()

        settleUntil {
            SyncQueue.syncNow()
            StubServer.get("chat-rooms/$roomId/messages/", tailor.access).getJSONArray("results").length() == 2
        }
        val received = StubServer.get("chat-rooms/$roomId/messages/", tailor.access).getJSONArray("results")
        assertEquals(listOf("اندازه‌ها را فرستادم", "پارچه هم رسید؟"), (0 until 2).map { received.getJSONObject(it).getString("text") })
    }
}
