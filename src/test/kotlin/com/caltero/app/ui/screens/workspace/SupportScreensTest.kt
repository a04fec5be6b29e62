package com.caltero.app.ui.screens.workspace

import android.widget.TextView
import com.caltero.app.testing.StubServer
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.HorizontalPillTabs
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SupportScreensTest {
    @Before
    fun server() = StubServer.ensureRunning()

    @Test
    fun aTicketIsCreatedRepliedToAndClosed() {
        val me = signInAs(StubServer.signUp())
        val list = SupportTicketsScreen()
        val host = ScreenHost(list)

        host.tapHeaderAction()
        host.settle()
        val create = host.top as CreateTicketScreen
        host.views<HorizontalPillTabs>().first().find<TextView>()[2].tap()
        host.type(0, "شارژ کیف پول")
        host.type(1, "مبلغ شارژ به کیف پولم نرسید")
        host.button("ارسال تیکت").tap()
        host.waitClosed(create)
        host.waitUntil { host.views<SettingTextCell>().size == 1 }
        val ticket = StubServer.get("support-tickets/", me.access).getJSONArray("results").getJSONObject(0)
        assertEquals("payment", ticket.getString("category"))

        host.views<SettingTextCell>().first().tap()
        host.settle()
        val detail = host.top as SupportTicketDetailScreen
        host.type(0, "شماره پیگیری ۱۲۳۴")
        host.button("ارسال").tap()
        host.waitUntil { host.views<SettingTextCell>().size == 2 }

        host.tapHeaderAction()
        host.waitClosed(detail)
        val closed = StubServer.get("support-tickets/${ticket.getInt("id")}/", me.access)
        assertEquals("closed", closed.getString("status"))
        assertEquals("شماره پیگیری ۱۲۳۴", closed.getJSONArray("replies").getJSONObject(0).getString("content"))
    }

    @Test
    fun aShortTicketIsRefusedBeforeAnyRequest() {
        val me = signInAs(StubServer.signUp())
        val host = ScreenHost(CreateTicketScreen {})
        host.type(0, "سل")
        host.type(1, "مشکل در پرداخت")
        host.button("ارسال تیکت").tap()
        host.settle()
        assertEquals("موضوع و متن تیکت الزامی است", ShadowToast.getTextOfLatestToast())
        assertEquals(0, StubServer.get("support-tickets/", me.access).getJSONArray("results").length())
    }

    @Test
    fun aFraudReportNamesTheSuspectByUsername() {
        val me = signInAs(StubServer.signUp())
        val suspect = StubServer.signUp()
        val screen = FraudReportScreen(suspectUsername = suspect.username)
        val host = ScreenHost(screen)
        host.type(0, "کلاهبرداری")
        host.type(1, "پول را گرفت و لباسی نفرستاد")
        host.button("ارسال گزارش به واحد امنیت نژوا").tap()
        host.waitClosed(screen)
        val report = StubServer.get("fraud-reports/", me.access).getJSONArray("results").getJSONObject(0)
        assertEquals(suspect.id, report.getInt("suspect_id"))
        assertEquals("کلاهبرداری", report.getString("title"))
    }
}
