package com.caltero.app.ui.screens.workspace

import android.content.Intent
import android.widget.TextView
import com.caltero.app.core.ApiClient
import com.caltero.app.core.awaitMain
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.testing.StubServer
import com.caltero.app.ui.actionbar.all
import com.caltero.app.ui.actionbar.button
import com.caltero.app.ui.actionbar.closeEarlierTests
import com.caltero.app.ui.actionbar.lastToast
import com.caltero.app.ui.actionbar.launch
import com.caltero.app.ui.actionbar.screen
import com.caltero.app.ui.actionbar.settle
import com.caltero.app.ui.actionbar.settleUntil
import com.caltero.app.ui.actionbar.shows
import com.caltero.app.ui.actionbar.signInAs
import com.caltero.app.ui.actionbar.signedIn
import com.caltero.app.ui.actionbar.tap
import com.caltero.app.ui.actionbar.tapHeaderAction
import com.caltero.app.ui.actionbar.tapSheetRow
import com.caltero.app.ui.actionbar.withText
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.cells.TailorWorkOrderCell
import com.caltero.app.ui.components.HorizontalPillTabs
import com.caltero.app.ui.components.PillActionButton
import com.caltero.app.ui.screens.auth.PhoneLoginScreen
import com.caltero.app.ui.screens.measurements.MeasurementProfilesScreen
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
class WorkspaceHubTest {

    @Test
    fun aCustomOrderWithAnImageAndAMeasurementProfileOpensItsOrderFile() {
        val me = signedIn()
        StubServer.post("measurements/", JSONObject().put("title", "سایز مجلسی").put("chest", 96).put("waist", 80), me.access)
        CalteroStorage.saveMeasurements(emptyList())
        val activity = launchAbove(CreateCustomOrderScreen())
        val cells = activity.screen.all<SettingTextCell>()

        // No profile on the device yet: the row opens the profiles screen, which fetches them.
        cells[2].tap()
        settleUntil { activity.actionBarLayout.currentFragment is MeasurementProfilesScreen && CalteroStorage.measurementProfilesCache.isNotEmpty() }
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
        cells[2].tap()
        tapSheetRow(0)
        assertTrue(cells[2].shows("سایز مجلسی"))

        cells[3].tap()
        activity.pickImage("pattern.png")
        settleUntil { cells[3].shows("تصویر پیوست شد") }
        activity.type(1, "سوزن‌دوزی بلوچی روی یقه")
        activity.type(2, "3500000")
        activity.screen.button("ثبت نهایی سفارش در سامانه").tap()

        settleUntil { activity.actionBarLayout.currentFragment is CustomerOrderDetailScreen && activity.screen.shows("تاریخچه مراحل پرونده") }
        val order = StubServer.get("orders/", me.access).getJSONArray("results").getJSONObject(0)
        assertEquals("سفارش شما با کد ${order.getString("code")} ثبت شد!", lastToast)
        assertEquals(3_500_000L, order.getLong("suggested_price"))
        assertEquals(96, order.getJSONObject("measurements").getInt("chest"))
        assertEquals(1, order.getJSONArray("images").length())
        assertTrue(activity.screen.shows("پریوار دوزی (${order.getString("code")})"))
        assertTrue(activity.screen.shows("شرح سفارش: سوزن‌دوزی بلوچی روی یقه"))
    }

    @Test
    fun theTailorFindsAnOrderInTheWorkspaceAndAcceptsIt() {
        StubServer.ensureRunning()
        val customer = StubServer.signUp()
        val tailor = StubServer.signUp()
        signInAs(customer)
        val placed = awaitMain { ApiClient.createLegacyOrder("کت مجلسی ${customer.username}", "کت", "آستر ساتن", 20_000_000L, targetTailorId = tailor.id, onDone = it) }.getOrThrow()

        signInAs(tailor)
        val activity = launch(WorkspaceScreen())
        activity.screen.all<HorizontalPillTabs>().first().all<TextView>()[2].tap()
        settleUntil { activity.screen.all<TailorWorkOrderCell>().any { it.shows(placed.title) } }
        activity.screen.withText<TailorWorkOrderCell>(placed.title).tap()
        settleUntil { activity.actionBarLayout.currentFragment is TailorOrderManageScreen && activity.screen.shows("@${customer.username}") }

        activity.screen.button("پذیرش سفارش و شروع کار").tap()
        settleUntil { lastToast == "سفارش پذیرفته شد" && activity.screen.shows("پذیرفته شده") }
        assertTrue(activity.screen.all<PillActionButton>().none { it.label == "پذیرش سفارش و شروع کار" })
        val order = StubServer.get("orders/${placed.id}/", customer.access)
        assertEquals("accepted", order.getString("status"))
        assertEquals(2_000_000L, order.getLong("final_price"))
    }

    @Test
    fun theWorkspaceOpenedSignedOutComesBackFromASignInOnTheScreenAboveIt() {
        StubServer.ensureRunning()
        closeEarlierTests()
        ApiClient.accessToken = ""
        val activity = launch(WorkspaceScreen())
        activity.screen.button("ورود با شماره موبایل").tap()
        assertTrue(activity.actionBarLayout.currentFragment is PhoneLoginScreen)
        signInAs(StubServer.signUp())
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
        assertTrue(activity.actionBarLayout.currentFragment is WorkspaceScreen)
    }

    /** A product of a fresh seller at 200,000 toman and a signed-in buyer with an address and [balance] rial; the cart starts empty. */
    private fun shop(balance: Long): Pair<Int, StubServer.User> {
        val seller = StubServer.signUp()
        val product = StubServer.post("products/", JSONObject().put("title", "پریوار ${seller.username}").put("price", 200_000).put("stock", 5), seller.access)
        val me = signedIn()
        StubServer.post("user-addresses/", JSONObject().put("city", "زاهدان").put("address", "خیابان دانشگاه"), me.access)
        if (balance > 0) StubServer.markPaid(StubServer.post("wallet-transactions/charge/", JSONObject().put("amount", balance), me.access).getString("payment_id"))
        CalteroStorage.clearCart()
        return product.getInt("id") to me
    }

    /** Opens the product, adds it to the cart twice and opens the cart from the header. */
    private fun fillCart(productId: Int) = launchAbove(SellerProductDetailScreen(productId)).also { activity ->
        settleUntil { activity.screen.shows("۵ عدد موجود") }
        activity.screen.button("+ افزودن به سبد خرید").tap()
        activity.screen.button("+ افزودن به سبد خرید").tap()
        assertEquals("به سبد خرید اضافه شد (۲ قلم)", lastToast)
        activity.screen.tapHeaderAction()
        settleUntil { activity.actionBarLayout.currentFragment is ShoppingCartScreen && activity.screen.shows("نشانی تحویل: زاهدان") }
        assertTrue(activity.screen.shows("(۲ عدد)"))
    }

    @Test
    fun aProductAddedToTheCartIsPaidFromTheWalletAndListedInStoreOrders() {
        val (productId, me) = shop(5_000_000)
        val activity = fillCart(productId)
        activity.screen.button("پرداخت و ثبت نهایی سفارش فروشگاه").tap()

        settleUntil { activity.actionBarLayout.currentFragment is StoreOrdersScreen }
        assertEquals("خرید با موفقیت ثبت شد!", lastToast)
        val order = StubServer.get("store-orders/", me.access).getJSONArray("results").getJSONObject(0)
        settleUntil { activity.screen.shows(order.getString("code")) && activity.screen.shows("پرداخت شده") }
        assertTrue(order.getBoolean("is_paid"))
        assertEquals(400_000, order.getLong("total"))
        assertEquals(1_000_000, StubServer.get("wallet/summary/", me.access).getLong("balance"))
        assertTrue(CalteroStorage.cartCache.isEmpty())
    }

    @Test
    fun aCartCheckedOutThroughTheGatewayOpensItsPageAndLeavesTheOrderUnpaid() {
        val (productId, me) = shop(0)
        val activity = fillCart(productId)
        activity.screen.all<HorizontalPillTabs>().first().all<TextView>()[1].tap()
        activity.screen.button("پرداخت و ثبت نهایی سفارش فروشگاه").tap()

        val app = shadowOf(RuntimeEnvironment.getApplication())
        var opened: Intent? = null
        settleUntil { opened = app.nextStartedActivity; opened != null }
        assertTrue(opened!!.dataString!!.startsWith(StubServer.ROOT + "/stub-gateway/pay/"))
        assertFalse(StubServer.get("store-orders/", me.access).getJSONArray("results").getJSONObject(0).getBoolean("is_paid"))
    }
}
