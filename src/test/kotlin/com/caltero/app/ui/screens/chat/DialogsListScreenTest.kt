package com.caltero.app.ui.screens.chat

import com.caltero.app.testing.StubServer
import com.caltero.app.ui.actionbar.all
import com.caltero.app.ui.actionbar.button
import com.caltero.app.ui.actionbar.launch
import com.caltero.app.ui.actionbar.screen
import com.caltero.app.ui.actionbar.settle
import com.caltero.app.ui.actionbar.settleUntil
import com.caltero.app.ui.actionbar.shows
import com.caltero.app.ui.actionbar.signedIn
import com.caltero.app.ui.actionbar.tap
import com.caltero.app.ui.actionbar.tapHeaderAction
import com.caltero.app.ui.actionbar.tapSheetRow
import com.caltero.app.ui.actionbar.type
import com.caltero.app.ui.actionbar.withText
import com.caltero.app.ui.cells.DialogCell
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicInputBox
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DialogsListScreenTest {

    @Test
    fun aChatStartedWithATailorFoundByNameIsListedAndDeleted() {
        StubServer.ensureRunning()
        val tailor = StubServer.signUp()
        StubServer.post("verification/request/", JSONObject().put("verification_type", "tailor"), tailor.access)
        val me = signedIn()
        val activity = launch(DialogsListScreen())

        activity.screen.tapHeaderAction()
        activity.screen.all<AtomicInputBox>().single().type(tailor.username)
        activity.screen.button("جستجو و شروع گفتگو").tap()
        settleUntil { activity.screen.shows("@${tailor.username}") }
        activity.screen.withText<SettingTextCell>("@${tailor.username}").tap()
        settleUntil { activity.actionBarLayout.currentFragment is OrderChatScreen }
        activity.onBackPressedDispatcher.onBackPressed()
        settle()

        settleUntil { activity.screen.all<DialogCell>().size == 1 }
        activity.screen.all<DialogCell>().single().performLongClick()
        tapSheetRow(1)
        settleUntil { activity.screen.all<DialogCell>().isEmpty() }
        assertEquals(0, StubServer.get("chat-rooms/", me.access).getJSONArray("results").length())
    }
}
