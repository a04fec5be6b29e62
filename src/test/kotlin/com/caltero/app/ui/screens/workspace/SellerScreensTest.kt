package com.caltero.app.ui.screens.workspace

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.caltero.app.testing.StubServer
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.HorizontalPillTabs
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SellerScreensTest {
    @Before
    fun server() = StubServer.ensureRunning()

    private fun myProducts(me: StubServer.User) = StubServer.get("products/?mine=1", me.access).getJSONArray("results")

    @Test
    fun aProductIsAddedThenItsPriceStockAndImageAreEdited() {
        val me = signInAs(StubServer.signUp())
        val add = AddStoreProductScreen()
        val host = ScreenHost(add)
        host.views<HorizontalPillTabs>().first().find<TextView>()[1].tap()
        host.views<SettingTextCell>().first().tap()
        host.settle()
        host.pickImage("dress.png")
        host.waitUntil { host.views<ImageView>().first().visibility == View.VISIBLE }
        host.type(0, "پریوار دست‌دوز")
        host.type(1, "نخ ابریشم، سایز ۳۸")
        host.type(2, "۴۲۰۰۰۰")
        host.type(3, "3")
        host.button("انتشار محصول در فروشگاه").tap()
        host.waitClosed(add)
        var product: JSONObject = myProducts(me).getJSONObject(0)
        assertEquals("accessory", product.getString("category"))
        assertEquals(4_200_000L, product.getLong("price"))
        assertEquals(3, product.getInt("stock"))
        val firstImage = product.getString("image")
        assertTrue(firstImage.isNotBlank())

        val id = product.getInt("id")
        val edit = EditProductPriceStockScreen(id)
        host.layout.presentFragment(edit)
        host.settle()
        host.type(0, "500000")
        host.type(1, "7")
        host.button("ذخیره قیمت و موجودی").tap()
        host.waitClosed(edit)

        val gallery = ManageProductGalleryScreen(id)
        host.layout.presentFragment(gallery)
        host.settle()
        host.button("انتخاب تصویر جدید از گالری و آپلود").tap()
        host.pickImage("dress-2.png")
        host.waitClosed(gallery)
        product = myProducts(me).getJSONObject(0)
        assertEquals(5_000_000L, product.getLong("price"))
        assertEquals(7, product.getInt("stock"))
        assertEquals("پریوار دست‌دوز", product.getString("title"))
        assertNotEquals(firstImage, product.getString("image"))
    }

    @Test
    fun theWorkshopDepositIsKeptWithinTheThirtyToHundredPercentItsLabelStates() {
        val me = signInAs(StubServer.signUp())
        val screen = TailorLeadTimeScreen()
        val host = ScreenHost(screen)
        host.type(0, "0")
        host.type(1, "20")
        host.button("ذخیره تنظیمات کارگاه").tap()
        host.waitClosed(screen)
        val prefs = StubServer.get("app/preferences/", me.access)
        assertEquals(1, prefs.getInt("tailor_avg_lead_days"))
        assertEquals(30, prefs.getInt("tailor_deposit_percent"))
    }

    @Test
    fun aPriceUnderAThousandTomanIsRefusedBeforeAnyRequest() {
        val me = signInAs(StubServer.signUp())
        val host = ScreenHost(AddStoreProductScreen())
        host.type(0, "شال سوزن‌دوزی")
        host.type(2, "900")
        host.button("انتشار محصول در فروشگاه").tap()
        host.settle()
        assertEquals("عنوان محصول و قیمت معتبر به تومان الزامی است", ShadowToast.getTextOfLatestToast())
        assertEquals(0, myProducts(me).length())
    }
}
