package com.caltero.app.ui.shop

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.caltero.app.models.Product
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.testing.AppTesting.signIn
import com.caltero.app.testing.AppTesting.until
import com.caltero.app.testing.AppTesting.waitFor
import com.caltero.app.testing.ComposeScreen
import com.caltero.app.testing.ScreenHost
import com.caltero.app.testing.StubServer
import com.caltero.app.testing.field
import com.caltero.app.testing.tap
import com.caltero.app.testing.text
import com.caltero.app.testing.tree
import com.caltero.app.ui.actionbar.button
import com.caltero.app.ui.actionbar.screen
import com.caltero.app.ui.actionbar.settleUntil
import com.caltero.app.ui.actionbar.shows
import com.caltero.app.ui.actionbar.signInAs
import com.caltero.app.ui.actionbar.tap as press
import com.caltero.app.ui.actionbar.tapHeaderAction
import com.caltero.app.ui.screens.workspace.AddStoreProductScreen
import com.caltero.app.ui.screens.workspace.SellerProductDetailScreen
import com.caltero.app.ui.screens.workspace.ShoppingCartScreen
import com.caltero.app.ui.screens.workspace.awaitClosed
import com.caltero.app.ui.screens.workspace.launchAbove
import com.caltero.app.ui.screens.workspace.type
import java.text.NumberFormat
import java.util.Locale
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShopViewsTest {

    private lateinit var buyer: StubServer.User
    private lateinit var repo: CalteroRepository

    @Before
    fun setUp() {
        StubServer.ensureRunning()
        buyer = StubServer.signUp()
        signIn(buyer)
        repo = CalteroRepository(RuntimeEnvironment.getApplication())
        repo.clearCart()
    }

    /** A product another user sells, read back through the app's repository. */
    private fun product(price: Int, stock: Int = 5): Product {
        val seller = StubServer.signUp()
        val id = StubServer.post("products/", JSONObject().put("title", "رومیزی سوزن‌دوزی").put("price", price)
            .put("stock", stock).put("category", "handicraft"), seller.access).getInt("id")
        return waitFor<List<Product>> { done -> repo.fetchProducts(null) { list, _ -> done(list) } }.single { it.id == id }
    }

    private fun toman(amount: Int) = NumberFormat.getNumberInstance(Locale("fa", "IR")).format(amount) + " تومان"

    /** The amount shown beside an invoice label. */
    private fun View.amount(label: String) = ((text(label).parent as ViewGroup).getChildAt(1) as TextView).text.toString()

    private fun View.tapSymbol(symbol: String) = tree().filterIsInstance<TextView>().first { it.text == symbol }.tap()

    @Test
    fun theProductPageAddsToTheCartAndBuyNowOpensIt() {
        val item = product(350_000)
        val host = ScreenHost.show { ProductDetailView(it, repo, item) }
        host.root.text("افزودن به سبد خرید").tap()
        assertEquals(1, repo.getCartItems().single { it.product.id == item.id }.quantity)
        host.root.text("خرید سریع و پرداخت").tap()
        assertEquals(2, repo.getCartItems().single().quantity)
        assertEquals(listOf("cart"), host.calls)
    }

    @Test
    fun aProductPricedInTheSellersFragmentShowsTheSameTomanInTheShopGridPageAndBothCarts() {
        // The seller's fragment screen takes toman and sends rial to /api/v1/.
        val title = "رومیزی " + signInAs(StubServer.signUp()).username
        val add = AddStoreProductScreen()
        val selling = launchAbove(add)
        selling.type(0, title)
        selling.type(2, "243500")
        selling.screen.button("انتشار محصول در فروشگاه").press()
        awaitClosed(add)
        signInAs(buyer)
        val figure = toman(243_500)

        val shop = ComposeScreen { StoreScreen(repo, {}, {}) }
        shop.until { shop.node(title)?.config?.getOrNull(SemanticsProperties.Text)?.any { it.text == figure } == true }
        val item = waitFor<List<Product>> { done -> repo.fetchProducts(null) { list, _ -> done(list) } }.single { it.title == title }
        val page = ScreenHost.show { ProductDetailView(it, repo, item) }.root
        assertTrue(page.text(figure).isShown)
        page.text("افزودن به سبد خرید").tap()
        assertEquals(figure, ScreenHost.show { CartView(it, repo) }.root.amount("مجموع اقلام:"))

        CalteroStorage.clearCart()
        val buying = launchAbove(SellerProductDetailScreen(item.id))
        settleUntil { buying.screen.shows(figure) }
        buying.screen.button("+ افزودن به سبد خرید").press()
        buying.screen.tapHeaderAction()
        settleUntil { buying.actionBarLayout.currentFragment is ShoppingCartScreen }
        assertTrue(buying.screen.shows("جمع کل قابل پرداخت: $figure"))
    }

    @Test
    fun cartQuantitiesSetTheShippingAndCheckoutPlacesTheOrder() {
        val item = product(1_000_000)
        repo.addToCart(item)
        val host = ScreenHost.show { CartView(it, repo) }
        val screen = host.root
        assertEquals(toman(45_000), screen.amount("هزینه بیمه و ارسال پستی:"))

        screen.tapSymbol("+")
        // Exactly two million still pays for shipping; only more is free.
        assertEquals(toman(2_000_000), screen.amount("مجموع اقلام:"))
        assertEquals(toman(2_045_000), screen.amount("مبلغ کل قابل پرداخت:"))
        screen.tapSymbol("+")
        assertEquals("رایگان (سفارش بالای ۲ میلیون)", screen.amount("هزینه بیمه و ارسال پستی:"))
        assertEquals(toman(3_000_000), screen.amount("مبلغ کل قابل پرداخت:"))
        screen.tapSymbol("-")
        assertEquals(2, repo.getCartItems().single().quantity)

        screen.field("استان، شهر، آدرس دقیق پستی و پلاک...").setText("چابهار، بلوار ساحلی، پلاک ۷")
        screen.field("شماره تماس گیرنده (مثال: ۰۹۱۲xxxxxxx)").setText("09150000000")
        screen.text("ثبت سفارش و پرداخت امن").tap()
        until { host.calls.isNotEmpty() }
        assertEquals(listOf("pop", "orders"), host.calls)
        assertTrue(repo.getCartItems().isEmpty())
        val placed = StubServer.get("store-orders/", buyer.access).getJSONArray("results").getJSONObject(0)
        assertEquals(2, placed.getJSONArray("items").getJSONObject(0).getInt("quantity"))
        // The total is the items' sum in the toman the cart showed.
        assertEquals(2_000_000, placed.getInt("total"))
    }

    @Test
    fun theLastUnitRemovedEmptiesTheCartWhichChargesNothingAndCannotBeCheckedOut() {
        repo.addToCart(product(120_000))
        val screen = ScreenHost.show { CartView(it, repo) }.root
        screen.tapSymbol("-")
        assertTrue(repo.getCartItems().isEmpty())
        assertTrue(screen.text("سبد خرید شما خالی است.").isShown)
        assertEquals("۰ تومان", screen.amount("هزینه بیمه و ارسال پستی:"))
        assertFalse(screen.text("ثبت سفارش و پرداخت امن").isEnabled)
    }

    @Test
    fun aCheckoutTheServerRefusesKeepsTheCart() {
        val item = product(200_000, stock = 1)
        repo.addToCart(item, 2)
        val host = ScreenHost.show { CartView(it, repo) }
        host.root.field("استان، شهر، آدرس دقیق پستی و پلاک...").setText("زاهدان")
        host.root.field("شماره تماس گیرنده (مثال: ۰۹۱۲xxxxxxx)").setText("09150000000")
        host.root.text("ثبت سفارش و پرداخت امن").tap()
        until { ShadowToast.getTextOfLatestToast()?.contains("موجودی") == true }
        assertEquals(2, repo.getCartItems().single().quantity)
        assertTrue(host.root.text("ثبت سفارش و پرداخت امن").isEnabled)
        assertTrue(host.calls.isEmpty())
    }
}
