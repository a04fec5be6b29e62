package com.caltero.app.ui.screens.home

import android.widget.TextView
import com.caltero.app.core.pngBytes
import com.caltero.app.testing.StubServer
import com.caltero.app.ui.actionbar.all
import com.caltero.app.ui.actionbar.button
import com.caltero.app.ui.actionbar.launch
import com.caltero.app.ui.actionbar.screen
import com.caltero.app.ui.actionbar.settleUntil
import com.caltero.app.ui.actionbar.signedIn
import com.caltero.app.ui.actionbar.tap
import com.caltero.app.ui.actionbar.type
import com.caltero.app.ui.cells.ChatMessageCell
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.HorizontalPillTabs
import com.caltero.app.ui.screens.workspace.awaitClosed
import com.caltero.app.ui.screens.workspace.launchAbove
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PromoteAndAssistantTest {

    @Test
    fun anOwnPostIsPromotedFromTheWallet() {
        val me = signedIn()
        StubServer.markPaid(StubServer.post("wallet-transactions/charge/", JSONObject().put("amount", 2_000_000), me.access).getString("payment_id"))
        val post = StubServer.upload("posts/", mapOf("caption" to "پریوار سوزن‌دوزی"), "media", "a.png", pngBytes(8, 8), me.access)
        val screen = PromoteContentScreen(post.getInt("id"), contentTitle = "پریوار سوزن‌دوزی")
        val activity = launchAbove(screen)
        activity.screen.all<HorizontalPillTabs>().first().all<TextView>()[1].tap()
        activity.screen.button("پرداخت از کیف‌پول و شروع تبلیغ").tap()
        awaitClosed(screen)
        val center = StubServer.get("ads/api/center/", me.access)
        val campaign = center.getJSONArray("campaigns").getJSONObject(0)
        assertEquals(2500, campaign.getInt("target_views"))
        assertEquals(post.getInt("id"), campaign.getInt("post_id"))
        assertEquals("promoted_post", campaign.getString("ad_type"))
        assertEquals((2_000_000L - 2500 * 500) / 10, center.getLong("wallet_balance"))
    }

    @Test
    fun theAssistantAnswersAndKeepsOneConversation() {
        val me = signedIn()
        val activity = launch(PersonalAiAssistantScreen())
        val input = activity.screen.all<AtomicInputBox>().first()
        val cells = { activity.screen.all<ChatMessageCell>().size }
        input.type("برای پریوار چه نقشی مناسب است؟")
        activity.screen.button("ارسال").tap()
        // The greeting, the question and the answer.
        settleUntil { cells() == 3 }
        input.type("و برای جوک؟")
        activity.screen.button("ارسال").tap()
        settleUntil { cells() == 5 }
        val conversations = StubServer.get("ai/personal/conversations/", me.access).getJSONArray("results")
        assertEquals(1, conversations.length())
        val messages = StubServer.get("ai/personal/conversations/${conversations.getJSONObject(0).getInt("id")}/", me.access).getJSONArray("messages")
        assertEquals(listOf("user", "assistant", "user", "assistant"), (0 until messages.length()).map { messages.getJSONObject(it).getString("role") })
    }
}
