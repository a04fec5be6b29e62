package com.caltero.app.ui.screens.workspace

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.caltero.app.testing.StubServer
import com.caltero.app.ui.actionbar.all
import com.caltero.app.ui.actionbar.button
import com.caltero.app.ui.actionbar.lastToast
import com.caltero.app.ui.actionbar.screen
import com.caltero.app.ui.actionbar.settleUntil
import com.caltero.app.ui.actionbar.signedIn
import com.caltero.app.ui.actionbar.tap
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.HorizontalPillTabs
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SellerScreensTest {

    private fun myProducts(me: StubServer.User) = StubServer.get("products/?mine=1", me.access).getJSONArray("results")

    @Test
    fun aProductIsAddedThenItsPriceStockAndImageAreEdited() {
        val me = signedIn()
        val add = AddStoreProductScreen()
        val activity = launchAbove(add)
        activity.screen.all<HorizontalPillTabs>().first().all<TextView>()[1].tap()
        activity.screen.all<SettingTextCell>().first().tap()
        activity.pickImage("dress.png")
        settleUntil { activity.screen.all<ImageView>().first().visibility == View.VISIBLE }
        activity.type(0, "پریوار دست‌دوز")
        activity.type(1, "نخ ابریشم، سایز ۳۸")
        activity.type(2, "۴۲۰۰۰۰")
        activity.type(3, "3")
        activity.screen.button("انتشار محصول در فروشگاه").tap()
        awaitClosed(add)
        var product: JSONObject = myProducts(me).getJSONObject(0)
        assertEquals("accessory", product.getString("category"))
        assertEquals(420_000L, product.getLong("price"))
        assertEquals(3, product.getInt("stock"))
        val firstImage = product.getString("image")
        assertTrue(firstImage.isNotBlank())

        val id = product.getInt("id")
        val edit = EditProductPriceStockScreen(id)
        activity.open(edit)
        activity.type(0, "500000")
        activity.type(1, "7")
        activity.screen.button("ذخیره قیمت و موجودی").tap()
        awaitClosed(edit)

        val gallery = ManageProductGalleryScreen(id)
        activity.open(gallery)
        activity.screen.button("انتخاب تصویر جدید از گالری و آپلود").tap()
        activity.pickImage("dress-2.png")
        awaitClosed(gallery)
        product = myProducts(me).getJSONObject(0)
        assertEquals(500_000L, product.getLong("price"))
        assertEquals(7, product.getInt("stock"))
        assertEquals("پریوار دست‌دوز", product.getString("title"))
        assertNotEquals(firstImage, product.getString("image"))
    }

    @Test
    fun theWorkshopDepositIsKeptWithinTheThirtyToHundredPercentItsLabelStates() {
        val me = signedIn()
        val screen = TailorLeadTimeScreen()
        val activity = launchAbove(screen)
        activity.type(0, "0")
        activity.type(1, "20")
        activity.screen.button("ذخیره تنظیمات کارگاه").tap()
        awaitClosed(screen)
        val prefs = StubServer.get("app/preferences/", me.access)
        assertEquals(1, prefs.getInt("tailor_avg_lead_days"))
        assertEquals(30, prefs.getInt("tailor_deposit_percent"))
    }

    @Test
    fun aPriceUnderAThousandTomanIsRefusedBeforeAnyRequest() {
        val me = signedIn()
        val activity = launchAbove(AddStoreProductScreen())
        activity.type(0, "شال سوزن‌دوزی")
        activity.type(2, "900")
        activity.screen.button("انتشار محصول در فروشگاه").tap()
        assertEquals("عنوان محصول و قیمت معتبر به تومان الزامی است", lastToast)
        assertEquals(0, myProducts(me).length())
    }
}
