package com.caltero.app.ui.screens.workspace

import android.widget.TextView
import com.caltero.app.core.ApiClient
import com.caltero.app.core.OrderDto
import com.caltero.app.core.awaitMain
import com.caltero.app.testing.StubServer
import com.caltero.app.ui.actionbar.all
import com.caltero.app.ui.actionbar.awaitRequests
import com.caltero.app.ui.actionbar.button
import com.caltero.app.ui.actionbar.lastToast
import com.caltero.app.ui.actionbar.screen
import com.caltero.app.ui.actionbar.settleUntil
import com.caltero.app.ui.actionbar.signInAs
import com.caltero.app.ui.actionbar.tap
import com.caltero.app.ui.actionbar.tapSheetRow
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.cells.TailorWorkOrderCell
import com.caltero.app.ui.components.HorizontalPillTabs
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderScreensTest {
    @Before
    fun server() = StubServer.ensureRunning()

    private val customer by lazy { StubServer.signUp() }
    private val tailor by lazy { StubServer.signUp() }

    /** The customer's own order, placed through the app's client as the order form does. */
    private fun placeOrder(tailorId: Int = 0): OrderDto {
        signInAs(customer)
        return awaitMain { ApiClient.createLegacyOrder("پریوار مجلسی", "پریوار", "سوزن‌دوزی بلوچی", 20_000_000L, targetTailorId = tailorId, onDone = it) }.getOrThrow()
    }

    private fun order(id: Int): JSONObject = StubServer.get("orders/$id/", customer.access)

    @Test
    fun anOrderGoesFromBidToEscrowWorkShippingDeliveryAndReview() {
        val placed = placeOrder()

        signInAs(tailor)
        val bid = SubmitBidOrderScreen(placed)
        val activity = launchAbove(bid)
        activity.type(0, "2500000")
        activity.type(1, "10")
        activity.type(2, "با نخ ابریشم")
        activity.screen.button("ارسال پیشنهاد برای مشتری").tap()
        awaitClosed(bid)
        assertEquals("agreement", order(placed.id).getString("status"))
        assertEquals(2_500_000L, order(placed.id).getLong("tailor_offer_price"))

        StubServer.post("orders/${placed.id}/confirm_agreement/", JSONObject(), customer.access)
        val charge = StubServer.post("wallet-transactions/charge/", JSONObject().put("amount", 30_000_000L), customer.access)
        StubServer.markPaid(charge.getInt("payment_id").toString())
        signInAs(customer)
        val invoice = OrderEscrowInvoiceScreen(placed.id)
        activity.open(invoice)
        activity.screen.button("پرداخت مستقیم از کیف‌پول نژوا").tap()
        awaitClosed(invoice)
        assertEquals(2_500_000L, order(placed.id).getLong("escrow_held"))
        assertEquals("in_progress", order(placed.id).getString("status"))

        signInAs(tailor)
        val stage = UpdateSewingStageScreen(placed.id)
        activity.open(stage)
        val cells = activity.screen.all<SettingTextCell>()
        cells[2].tap()
        cells[4].tap()
        activity.pickImage("stitching.png")
        settleUntil { stage.picked().isNotEmpty() }
        activity.type(1, "مونتاژ سرآستین‌ها تمام شد")
        activity.screen.button("ارسال گزارش پیشرفت به مشتری").tap()
        awaitClosed(stage)
        val report = order(placed.id).getJSONArray("progress_reports").getJSONObject(0)
        assertEquals("stitching", report.getString("stage"))
        assertEquals(85, report.getInt("percent"))
        assertEquals(1, report.getJSONArray("media").length())

        val shipping = SubmitShippingTrackingScreen(placed.id)
        activity.open(shipping)
        activity.screen.all<HorizontalPillTabs>().first().all<TextView>()[1].tap()
        activity.type(0, "تیپاکس")
        activity.type(1, "TPX-556677")
        activity.screen.button("ثبت و ارسال اطلاعیه برای مشتری").tap()
        awaitClosed(shipping)
        assertEquals("shipped", order(placed.id).getString("status"))
        assertEquals("TPX-556677", order(placed.id).getString("tracking_code"))

        signInAs(customer)
        val confirm = ConfirmOrderDeliveryScreen(placed.id)
        activity.open(confirm)
        activity.screen.button("لباس را تحویل گرفتم و کیفیت را تایید می‌کنم").tap()
        settleUntil { activity.actionBarLayout.currentFragment!! is SubmitTailorReviewScreen }
        assertEquals("completed", order(placed.id).getString("status"))
        val review = activity.actionBarLayout.currentFragment!!
        activity.screen.all<HorizontalPillTabs>().first().all<TextView>()[1].tap()
        activity.type(0, "دوخت تمیز و به‌موقع")
        activity.screen.button("ثبت نهایی نظر").tap()
        awaitClosed(review)
        val rating = StubServer.get("order-ratings/?order=${placed.id}").getJSONArray("results").getJSONObject(0)
        assertEquals(4, rating.getInt("score"))
        assertEquals(tailor.id, rating.getInt("tailor"))
    }

    @Test
    fun aDisputeIsFiledWithTheChosenReason() {
        val placed = placeOrder(tailor.id)
        val dispute = OrderDisputeScreen(placed.id, placed.code)
        val activity = launchAbove(dispute)
        activity.screen.all<SettingTextCell>()[2].tap()
        activity.type(0, "کوتاه")
        activity.screen.button("ثبت رسمی اختلاف در داوری نژوا").tap()
        assertEquals("لطفاً شرح کاملی از مشکل (حداقل ۱۰ کاراکتر) بنویسید", lastToast)
        assertEquals("pending", order(placed.id).getString("status"))

        activity.type(0, "پارچه با نمونه فرستاده‌شده فرق دارد")
        activity.screen.button("ثبت رسمی اختلاف در داوری نژوا").tap()
        awaitClosed(dispute)
        assertEquals("disputed", order(placed.id).getString("status"))
        val event = order(placed.id).getJSONArray("timeline").let { it.getJSONObject(it.length() - 1) }
        assertEquals("کیفیت نامناسب پارچه، نخ یا دوخت", event.getString("description"))
    }

    @Test
    fun anOfferUnderTenThousandTomanIsRefusedBeforeAnyRequest() {
        val placed = placeOrder()
        signInAs(tailor)
        val activity = launchAbove(SubmitBidOrderScreen(placed))
        activity.type(0, "9000")
        activity.screen.button("ارسال پیشنهاد برای مشتری").tap()
        assertEquals("مبلغ دستمزد معتبر به تومان وارد کنید", lastToast)
        assertEquals("open", order(placed.id).getString("status"))
    }

    @Test
    fun anOpenOrderArchivedByATailorStaysArchivedWhenTheFeedReloads() {
        val placed = placeOrder()
        signInAs(tailor)
        val activity = launchAbove(OpenRequisitionsScreen())
        fun cells() = activity.screen.all<TailorWorkOrderCell>().filter { it.boundId() == placed.id }
        settleUntil { cells().isNotEmpty() }
        cells().single().tap()
        tapSheetRow(2)
        awaitRequests()
        assertTrue(cells().isEmpty())
        activity.open(OpenRequisitionsScreen(showArchived = true))
        assertEquals(1, cells().size)
    }

    private fun TailorWorkOrderCell.boundId() = (TailorWorkOrderCell::class.java.getDeclaredField("order").apply { isAccessible = true }.get(this) as OrderDto?)?.id

    @Suppress("UNCHECKED_CAST")
    private fun UpdateSewingStageScreen.picked() =
        javaClass.getDeclaredField("mediaFiles").apply { isAccessible = true }.get(this) as List<Any>
}
