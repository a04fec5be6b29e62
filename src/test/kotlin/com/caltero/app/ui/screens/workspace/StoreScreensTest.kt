package com.caltero.app.ui.screens.workspace

import android.content.Intent
import android.widget.TextView
import com.caltero.app.core.ApiClient
import com.caltero.app.core.ProductDto
import com.caltero.app.core.pngBytes
import com.caltero.app.testing.StubServer
import com.caltero.app.ui.actionbar.all
import com.caltero.app.ui.actionbar.button
import com.caltero.app.ui.actionbar.lastToast
import com.caltero.app.ui.actionbar.screen
import com.caltero.app.ui.actionbar.settleUntil
import com.caltero.app.ui.actionbar.shows
import com.caltero.app.ui.actionbar.signInAs
import com.caltero.app.ui.actionbar.signedIn
import com.caltero.app.ui.actionbar.tap
import com.caltero.app.ui.actionbar.type
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.HorizontalPillTabs
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StoreScreensTest {

    /** A product of a fresh seller at 200,000 toman, the seller, and a signed-in buyer with an address and [balance] rial. */
    private fun shop(balance: Long): Triple<ProductDto, StubServer.User, StubServer.User> {
        val seller = StubServer.signUp()
        val product = StubServer.post("products/", JSONObject().put("title", "پریوار").put("price", 200_000).put("stock", 5), seller.access)
        val me = signedIn()
        StubServer.post("user-addresses/", JSONObject().put("city", "زاهدان").put("address", "خیابان دانشگاه"), me.access)
        if (balance > 0) StubServer.markPaid(StubServer.post("wallet-transactions/charge/", JSONObject().put("amount", balance), me.access).getString("payment_id"))
        return Triple(ApiClient.parseProductDto(product), seller, me)
    }

    private fun myOrder(me: StubServer.User) = StubServer.get("store-orders/", me.access).getJSONArray("results").getJSONObject(0)

    @Test
    fun buyNowFromTheWalletPaysTheOrderAndOpensIt() {
        val (product, _, me) = shop(5_000_000)
        val activity = launchAbove(StoreCheckoutScreen(product, 2))
        settleUntil { activity.screen.shows("نشانی تحویل: زاهدان") }
        activity.screen.button("پرداخت و ثبت سفارش").tap()
        settleUntil { activity.actionBarLayout.currentFragment is StoreOrderDetailScreen }
        assertEquals("خرید با موفقیت ثبت شد!", lastToast)
        assertTrue(activity.screen.shows("در حساب امانی"))
        val order = myOrder(me)
        assertTrue(order.getBoolean("is_paid"))
        assertEquals(400_000, order.getLong("total"))
        assertEquals(1_000_000, StubServer.get("wallet/summary/", me.access).getLong("balance"))
    }

    @Test
    fun buyNowThroughTheGatewayOpensItsPageAndLeavesTheOrderUnpaid() {
        val (product, _, me) = shop(0)
        val activity = launchAbove(StoreCheckoutScreen(product, 1))
        settleUntil { activity.screen.shows("نشانی تحویل: زاهدان") }
        activity.screen.all<HorizontalPillTabs>().first().all<TextView>()[1].tap()
        activity.screen.button("پرداخت و ثبت سفارش").tap()

        val app = shadowOf(RuntimeEnvironment.getApplication())
        var opened: Intent? = null
        settleUntil { opened = app.nextStartedActivity; opened != null }
        assertTrue(opened!!.dataString!!.startsWith(StubServer.ROOT + "/stub-gateway/pay/"))
        settleUntil { activity.actionBarLayout.currentFragment is StoreOrderDetailScreen }
        assertTrue(activity.screen.shows("در انتظار پرداخت"))
        assertFalse(myOrder(me).getBoolean("is_paid"))
    }

    @Test
    fun theSellerChangesAPaidOrdersStatusThenCancelsItAndTheBuyerIsRefunded() {
        val (product, seller, buyer) = shop(5_000_000)
        val addressId = StubServer.get("user-addresses/", buyer.access).getJSONArray("results").getJSONObject(0).getInt("id")
        val items = JSONArray().put(JSONObject().put("product_id", product.id).put("quantity", 1))
        StubServer.post("store/checkout/", JSONObject().put("items", items).put("address_id", addressId).put("pay_method", "wallet"), buyer.access)
        signInAs(seller)
        val order = ApiClient.parseStoreOrderDto(StubServer.get("store-orders/?as=seller", seller.access).getJSONArray("results").getJSONObject(0))
        val activity = launchAbove(StoreOrderDetailScreen(order))

        activity.screen.all<AtomicInputBox>().first().type("۱۲۳۴۵۶۷۸۹۰۱۲۳۴۵۶۷۸۹۰۱۲۳۴")
        activity.screen.button("ثبت تغییر وضعیت").tap()
        settleUntil { lastToast == "وضعیت سفارش فروشگاه به‌روزرسانی شد" }
        assertTrue(activity.screen.shows("در حال آماده‌سازی"))
        assertEquals("123456789012345678901234", myOrder(buyer).getString("tracking_code"))

        activity.screen.button("لغو سفارش").tap()
        settleUntil { lastToast == "سفارش لغو شد" }
        assertTrue(activity.screen.shows("لغو شده"))
        assertEquals("cancelled", myOrder(buyer).getString("status"))
        assertEquals(5_000_000, StubServer.get("wallet/summary/", buyer.access).getLong("balance"))
    }

    @Test
    fun theWorkshopsSpecialtiesAreLoadedAndSaved() {
        val me = signedIn()
        StubServer.upload("verification/request/", mapOf("specialization_text" to "پلیوار"), "national_card_front", "card.png", pngBytes(8, 8), me.access)
        val screen = TailorSpecialtiesScreen()
        val activity = launchAbove(screen)
        val input = activity.screen.all<AtomicInputBox>().first()
        settleUntil { input.editText.text.toString() == "پلیوار" }
        input.type("پلیوار، جوک, پندول")
        activity.screen.button("ذخیره تخصص‌ها").tap()
        awaitClosed(screen)
        assertEquals(listOf("پلیوار", "جوک", "پندول"), StubServer.get("users/me/", me.access).getJSONArray("skills").let { a -> (0 until a.length()).map(a::getString) })
    }
}
