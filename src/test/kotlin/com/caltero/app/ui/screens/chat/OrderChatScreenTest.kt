package com.caltero.app.ui.screens.chat

import com.caltero.app.storage.CalteroStorage
import com.caltero.app.testing.StubServer
import com.caltero.app.ui.actionbar.all
import com.caltero.app.ui.actionbar.button
import com.caltero.app.ui.actionbar.screen
import com.caltero.app.ui.actionbar.settleUntil
import com.caltero.app.ui.actionbar.signInAs
import com.caltero.app.ui.actionbar.tap
import com.caltero.app.ui.actionbar.type
import com.caltero.app.ui.cells.ChatMessageCell
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.screens.workspace.launchAbove
import com.caltero.app.ui.screens.workspace.open
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderChatScreenTest {

    @Test
    fun aMessageIsSentThroughTheOutboxAndReadByThePeerWhoOpensTheChat() {
        StubServer.ensureRunning()
        val customer = StubServer.signUp()
        val tailor = StubServer.signUp()
        val roomId = StubServer.post("chat-rooms/open/", JSONObject().put("user_id", tailor.id), customer.access).getInt("id")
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

        signInAs(tailor)
        activity.open(OrderChatScreen(roomId))
        settleUntil { sent().getJSONObject(0).getBoolean("is_read") }
        settleUntil { activity.screen.all<ChatMessageCell>().size == 1 }
        assertEquals(false, CalteroStorage.getMessagesForRoom(roomId).single().isOutgoing)
    }
}
