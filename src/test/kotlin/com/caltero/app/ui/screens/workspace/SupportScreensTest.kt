package com.caltero.app.ui.screens.workspace

import android.widget.TextView
import com.caltero.app.testing.StubServer
import com.caltero.app.ui.actionbar.all
import com.caltero.app.ui.actionbar.button
import com.caltero.app.ui.actionbar.lastToast
import com.caltero.app.ui.actionbar.screen
import com.caltero.app.ui.actionbar.settleUntil
import com.caltero.app.ui.actionbar.signedIn
import com.caltero.app.ui.actionbar.tap
import com.caltero.app.ui.actionbar.tapHeaderAction
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.HorizontalPillTabs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SupportScreensTest {

    @Test
    fun aTicketIsCreatedRepliedToAndClosed() {
        val me = signedIn()
        val activity = launchAbove(SupportTicketsScreen())

        activity.screen.tapHeaderAction()
        val create = activity.actionBarLayout.currentFragment as CreateTicketScreen
        activity.screen.all<HorizontalPillTabs>().first().all<TextView>()[2].tap()
        activity.type(0, "شارژ کیف پول")
        activity.type(1, "مبلغ شارژ به کیف پولم نرسید")
        activity.screen.button("ارسال تیکت").tap()
        awaitClosed(create)
        settleUntil { activity.screen.all<SettingTextCell>().size == 1 }
        val ticket = StubServer.get("support-tickets/", me.access).getJSONArray("results").getJSONObject(0)
        assertEquals("payment", ticket.getString("category"))

        activity.screen.all<SettingTextCell>().first().tap()
        val detail = activity.actionBarLayout.currentFragment as SupportTicketDetailScreen
        activity.type(0, "شماره پیگیری ۱۲۳۴")
        activity.screen.button("ارسال").tap()
        settleUntil { activity.screen.all<SettingTextCell>().size == 2 }

        activity.screen.tapHeaderAction()
        awaitClosed(detail)
        val closed = StubServer.get("support-tickets/${ticket.getInt("id")}/", me.access)
        assertEquals("closed", closed.getString("status"))
        assertEquals("شماره پیگیری ۱۲۳۴", closed.getJSONArray("replies").getJSONObject(0).getString("content"))
    }

    @Test
    fun aShortTicketIsRefusedBeforeAnyRequest() {
        val me = signedIn()
        val activity = launchAbove(CreateTicketScreen {})
        activity.type(0, "سل")
        activity.type(1, "مشکل در پرداخت")
        activity.screen.button("ارسال تیکت").tap()
        assertEquals("موضوع و متن تیکت الزامی است", lastToast)
        assertEquals(0, StubServer.get("support-tickets/", me.access).getJSONArray("results").length())
    }

    @Test
    fun aFraudReportNamesTheSuspectByUsername() {
        val me = signedIn()
        val suspect = StubServer.signUp()
        val report = FraudReportScreen(suspectUsername = suspect.username)
        val activity = launchAbove(report)
        activity.type(0, "کلاهبرداری")
        activity.type(1, "پول را گرفت و لباسی نفرستاد")
        activity.screen.button("ارسال گزارش به واحد امنیت نژوا").tap()
        awaitClosed(report)
        val sent = StubServer.get("fraud-reports/", me.access).getJSONArray("results").getJSONObject(0)
        assertEquals(suspect.id, sent.getInt("suspect_id"))
        assertEquals("کلاهبرداری", sent.getString("title"))
    }
}
