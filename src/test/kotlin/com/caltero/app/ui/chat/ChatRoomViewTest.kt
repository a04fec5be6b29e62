package com.caltero.app.ui.chat

import android.view.ViewGroup
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.testing.AppTesting.signIn
import com.caltero.app.testing.AppTesting.until
import com.caltero.app.testing.ScreenHost
import com.caltero.app.testing.StubServer
import com.caltero.app.testing.field
import com.caltero.app.testing.longPress
import com.caltero.app.testing.tap
import com.caltero.app.testing.texts
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ChatRoomViewTest {

    private lateinit var me: StubServer.User
    private lateinit var tailor: StubServer.User
    private var roomId = 0
    private lateinit var host: ScreenHost

    @Before
    fun setUp() {
        StubServer.ensureRunning()
        me = StubServer.signUp()
        tailor = StubServer.signUp()
        roomId = StubServer.post("chat-rooms/open/", JSONObject().put("user_id", tailor.id), me.access).getInt("id")
        StubServer.post("messages/", JSONObject().put("chat_room", roomId).put("text", "پارچه رسید؟"), tailor.access)
        signIn(me)
        val repo = CalteroRepository(RuntimeEnvironment.getApplication())
        host = ScreenHost.show { ChatRoomView(it, repo, roomId, tailor.username) }
        until { host.root.texts("پارچه رسید؟").isNotEmpty() }
    }

    private val input get() = host.root.field("پیام خود را بنویسید...")
    private fun inputRowButton(index: Int) = (input.parent as ViewGroup).getChildAt(index)

    /** The room's messages on the server, oldest first. */
    private fun serverMessages() = StubServer.get("chat-rooms/$roomId/messages/", me.access).getJSONArray("results")
        .let { arr -> (0 until arr.length()).map { arr.getJSONObject(it) } }

    @Test
    fun aReplyIsSentQuotingTheMessage() {
        host.root.texts("پارچه رسید؟").first().longPress()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertTrue(host.root.texts("در پاسخ به ${tailor.username}").isNotEmpty())

        input.setText("بله، امروز")
        inputRowButton(2).tap()
        val sent = "«پاسخ به ${tailor.username}: پارچه رسید؟»\nبله، امروز"
        assertTrue(host.root.texts(sent).isNotEmpty())
        until { serverMessages().any { it.getString("text") == sent } }
        assertTrue(host.root.texts("در پاسخ به").isEmpty())
    }

    @Test
    fun aRecordedVoiceNoteIsUploaded() {
        inputRowButton(0).tap()
        // MediaRecorder is shadowed and writes nothing: these bytes stand in for the microphone's
        // recording in the file the recorder was given.
        val recording = File(host.cacheDir, "voice_notes").listFiles()!!.single()
        recording.writeBytes(ByteArray(2048) { it.toByte() })
        inputRowButton(0).tap()

        assertTrue(host.root.texts("پیام صوتی (ویس)").isNotEmpty())
        until { serverMessages().any { it.optString("file_type") == "audio" } }
        val voice = serverMessages().single { it.optString("file_type") == "audio" }
        assertEquals(2048, voice.getInt("file_size"))
        assertEquals(recording.name, voice.getString("file_name"))
    }
}
