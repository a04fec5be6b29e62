package com.caltero.app.ui.screens.workspace

import android.widget.TextView
import com.caltero.app.core.ApiClient
import com.caltero.app.core.OrderDto
import com.caltero.app.core.awaitMain
import com.caltero.app.testing.StubServer
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.HorizontalPillTabs
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OrderScreensTest {
    @Before
    fun server() = StubServer.ensureRunning()

    private val customer = StubServer.signUp()
    private val tailor = StubServer.signUp()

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
        val host = ScreenHost(bid)
        host.type(0, "2500000")
        host.type(1, "10")
        host.type(2, "با نخ ابریشم")
        host.button("ارسال پیشنهاد برای مشتری").tap()
        host.waitClosed(bid)
        assertEquals("agreement", order(placed.id).getString("status"))
        assertEquals(25_000_000L, order(placed.id).getLong("tailor_offer_price"))

        StubServer.post("orders/${placed.id}/confirm_agreement/", JSONObject(), customer.access)
        val charge = StubServer.post("wallet-transactions/charge/", JSONObject().put("amount", 30_000_000L), customer.access)
        StubServer.markPaid(charge.getInt("payment_id").toString())
        signInAs(customer)
        val invoice = OrderEscrowInvoiceScreen(placed.id)
        host.layout.presentFragment(invoice)
        host.settle()
        host.button("پرداخت مستقیم از کیف‌پول نژوا").tap()
        host.waitClosed(invoice)
        assertEquals(25_000_000L, order(placed.id).getLong("escrow_held"))
        assertEquals("in_progress", order(placed.id).getString("status"))

        signInAs(tailor)
        val stage = UpdateSewingStageScreen(placed.id)
        host.layout.presentFragment(stage)
        host.settle()
        val cells = host.views<SettingTextCell>()
        cells[2].tap()
        host.settle()
        cells[4].tap()
        host.settle()
        host.pickImage("stitching.png")
        host.waitUntil { stage.picked().isNotEmpty() }
        host.type(1, "مونتاژ سرآستین‌ها تمام شد")
        host.button("ارسال گزارش پیشرفت به مشتری").tap()
        host.waitClosed(stage)
        val report = order(placed.id).getJSONArray("progress_reports").getJSONObject(0)
        assertEquals("stitching", report.getString("stage"))
        assertEquals(85, report.getInt("percent"))
        assertEquals(1, report.getJSONArray("media").length())

        val shipping = SubmitShippingTrackingScreen(placed.id)
        host.layout.presentFragment(shipping)
        host.settle()
        host.views<HorizontalPillTabs>().first().find<TextView>()[1].tap()
        host.type(0, "تیپاکس")
        host.type(1, "TPX-556677")
        host.button("ثبت و ارسال اطلاعیه برای مشتری").tap()
        host.waitClosed(shipping)
        assertEquals("shipped", order(placed.id).getString("status"))
        assertEquals("TPX-556677", order(placed.id).getString("tracking_code"))

        signInAs(customer)
        val confirm = ConfirmOrderDeliveryScreen(placed.id)
        host.layout.presentFragment(confirm)
        host.settle()
        host.button("لباس را تحویل گرفتم و کیفیت را تایید می‌کنم").tap()
        host.waitUntil { host.top is SubmitTailorReviewScreen }
        assertEquals("completed", order(placed.id).getString("status"))
        val review = host.top
        host.settle()
        host.views<HorizontalPillTabs>().first().find<TextView>()[1].tap()
        host.type(0, "دوخت تمیز و به‌موقع")
        host.button("ثبت نهایی نظر").tap()
        host.waitClosed(review)
        val rating = StubServer.get("order-ratings/?order=${placed.id}").getJSONArray("results").getJSONObject(0)
        assertEquals(4, rating.getInt("score"))
        assertEquals(tailor.id, rating.getInt("tailor"))
    }

    @Test
    fun aDisputeIsFiledWithTheChosenReason() {
        val placed = placeOrder(tailor.id)
        val dispute = OrderDisputeScreen(placed.id, placed.code)
        val host = ScreenHost(dispute)
        host.views<SettingTextCell>()[2].tap()
        host.settle()
        host.type(0, "کوتاه")
        host.button("ثبت رسمی اختلاف در داوری نژوا").tap()
        host.settle()
        assertEquals("لطفاً شرح کاملی از مشکل (حداقل ۱۰ کاراکتر) بنویسید", ShadowToast.getTextOfLatestToast())
        assertEquals("pending", order(placed.id).getString("status"))

        host.type(0, "پارچه با نمونه فرستاده‌شده فرق دارد")
        host.button("ثبت رسمی اختلاف در داوری نژوا").tap()
        host.waitClosed(dispute)
        assertEquals("disputed", order(placed.id).getString("status"))
        val event = order(placed.id).getJSONArray("timeline").let { it.getJSONObject(it.length() - 1) }
        assertEquals("کیفیت نامناسب پارچه، نخ یا دوخت", event.getString("description"))
    }

    @Test
    fun anOfferUnderTenThousandTomanIsRefusedBeforeAnyRequest() {
        val placed = placeOrder()
        signInAs(tailor)
        val host = ScreenHost(SubmitBidOrderScreen(placed))
        host.type(0, "9000")
        host.button("ارسال پیشنهاد برای مشتری").tap()
        host.settle()
        assertEquals("مبلغ دستمزد معتبر به تومان وارد کنید", ShadowToast.getTextOfLatestToast())
        assertEquals("open", order(placed.id).getString("status"))
    }

    @Suppress("UNCHECKED_CAST")
    private fun UpdateSewingStageScreen.picked() =
        javaClass.getDeclaredField("mediaFiles").apply { isAccessible = true }.get(this) as List<Any>
}
