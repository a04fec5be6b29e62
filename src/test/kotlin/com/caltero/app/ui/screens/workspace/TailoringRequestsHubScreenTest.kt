package com.caltero.app.ui.screens.workspace

import com.caltero.app.testing.StubServer
import com.caltero.app.ui.actionbar.button
import com.caltero.app.ui.actionbar.lastToast
import com.caltero.app.ui.actionbar.all
import com.caltero.app.ui.actionbar.awaitRequests
import com.caltero.app.ui.actionbar.screen
import com.caltero.app.ui.actionbar.settleUntil
import com.caltero.app.ui.actionbar.shows
import com.caltero.app.ui.actionbar.signInAs
import com.caltero.app.ui.actionbar.tap
import com.caltero.app.ui.actionbar.tapHeaderAction
import com.caltero.app.ui.actionbar.tapSheetRow
import com.caltero.app.ui.actionbar.withText
import com.caltero.app.ui.cells.SettingTextCell
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TailoringRequestsHubScreenTest {

    @Test
    fun anOpenRequestGetsAProposalANegotiationAndASignedAgreement() {
        StubServer.ensureRunning()
        val customer = StubServer.signUp()
        val tailor = StubServer.signUp()
        val title = "کت و شلوار دامادی ${customer.username}"
        val requestId = StubServer.post("tailoring/requests/", JSONObject().put("title", title).put("description", "پارچه فاستونی")
            .put("budget_min", 50_000_000).put("budget_max", 80_000_000).put("province", "تهران").put("city", "تهران"), customer.access)
            .getJSONObject("request").getInt("id")
        fun proposals() = StubServer.get("tailoring/requests/$requestId/proposals/", customer.access).getJSONArray("results")
        fun agreement() = StubServer.get("tailoring/agreements/", customer.access).getJSONArray("results").getJSONObject(0)

        // The tailor finds it among the open requests and proposes a price and a time.
        signInAs(tailor)
        val activity = launchAbove(TailoringRequestsHubScreen(0))
        settleUntil { activity.screen.shows(title) }
        activity.screen.withText<SettingTextCell>(title).tap()
        settleUntil { activity.actionBarLayout.currentFragment is TailoringRequestDetailScreen }
        activity.type(0, "6000000")
        activity.type(2, "دوخت با آستر ساتن")
        activity.screen.button("ارسال پیشنهاد قیمت و زمان").tap()
        settleUntil { proposals().length() == 1 }
        assertEquals(60_000_000L, proposals().getJSONObject(0).getLong("proposed_price"))

        // The customer opens it from their own requests, negotiates with the tailor and signs every clause.
        signInAs(customer)
        activity.open(TailoringRequestsHubScreen(1))
        settleUntil { activity.screen.shows(title) }
        activity.screen.withText<SettingTextCell>(title).tap()
        settleUntil { activity.screen.all<SettingTextCell>().any { it.shows("دوخت با آستر ساتن") } }
        activity.screen.withText<SettingTextCell>("دوخت با آستر ساتن").tap()
        tapSheetRow(1)
        settleUntil { activity.actionBarLayout.currentFragment is NegotiationRoomScreen }
        awaitRequests() // the thread's first load would replace a message sent before it is in
        activity.type(0, "با پنج میلیون و نیم موافقید؟")
        activity.screen.button("ارسال").tap()
        settleUntil { activity.screen.shows("با پنج میلیون و نیم موافقید؟") }
        activity.screen.tapHeaderAction()
        settleUntil { activity.actionBarLayout.currentFragment is AgreementSignScreen }
        val stages = listOf("scope_of_work", "technical_specs", "financial_terms", "timeline_milestones", "shipping_and_terms", "final_signoff")
        stages.indices.forEach { i ->
            activity.screen.all<SettingTextCell>()[i].tap()
            // Each approval redraws the rows, so the next row is tapped once this one's answer is on screen.
            settleUntil { lastToast?.startsWith("بند «${"۱۲۳۴۵۶"[i]}.") == true }
        }
        assertEquals(6, (0 until 6).count { agreement().getJSONArray("stages").getJSONObject(it).getBoolean("customer_approved") })
        val agreementId = agreement().getInt("id")
        stages.forEach { StubServer.post("tailoring/agreements/$agreementId/approve_stage/", JSONObject().put("stage_key", it), tailor.access) }
        assertEquals("signed", agreement().getString("status"))

        // The signed agreement is listed under the hub's agreements.
        activity.open(TailoringRequestsHubScreen(2))
        settleUntil { activity.screen.shows("امضا شده") }
    }
}
