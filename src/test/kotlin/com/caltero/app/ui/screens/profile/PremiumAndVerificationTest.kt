package com.caltero.app.ui.screens.profile

import com.caltero.app.testing.StubServer
import com.caltero.app.ui.actionbar.button
import com.caltero.app.ui.actionbar.lastToast
import com.caltero.app.ui.actionbar.launch
import com.caltero.app.ui.actionbar.screen
import com.caltero.app.ui.actionbar.settleUntil
import com.caltero.app.ui.actionbar.shows
import com.caltero.app.ui.actionbar.signedIn
import com.caltero.app.ui.actionbar.tap
import com.caltero.app.ui.actionbar.withText
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.screens.workspace.awaitClosed
import com.caltero.app.ui.screens.workspace.launchAbove
import com.caltero.app.ui.screens.workspace.pickImage
import com.caltero.app.ui.screens.workspace.type
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PremiumAndVerificationTest {

    @Test
    fun aPlanIsRefusedWithoutBalanceThenBoughtFromTheWallet() {
        val me = signedIn()
        val activity = launch(PremiumSubscriptionScreen())
        settleUntil { activity.screen.shows("سه ماهه") }
        val buy = activity.screen.button("خرید اشتراک")
        buy.tap()
        settleUntil { lastToast == "موجودی کیف پول کافی نیست" }

        StubServer.markPaid(StubServer.post("wallet-transactions/charge/", JSONObject().put("amount", 3_000_000), me.access).getString("payment_id"))
        buy.tap()
        settleUntil { lastToast == "اشتراک پریمیوم با موفقیت فعال شد." }
        assertTrue(activity.screen.shows("اشتراک فعال است"))
        // The featured plan, three months, was the one chosen.
        assertEquals(510_000, StubServer.get("wallet/summary/", me.access).getLong("balance"))
        assertTrue(StubServer.get("users/me/", me.access).getBoolean("is_premium"))
    }

    @Test
    fun aVerificationRequestIsSentWithItsDocuments() {
        val me = signedIn()
        val screen = TailorVerificationRequestScreen()
        val activity = launchAbove(screen)
        settleUntil { activity.screen.shows("احراز نشده") }
        activity.type(0, "مریم")
        activity.type(1, "رحیمی")
        activity.type(2, "۳۶۱۰۱۲۳۴۵۶")
        activity.type(5, "پلیوار، جوک")
        for ((document, file) in listOf("تصویر روی کارت ملی" to "card.png", "عکس سلفی با تعهدنامه" to "selfie.png")) {
            val cell = activity.screen.withText<SettingTextCell>(document)
            cell.tap()
            activity.pickImage(file)
            settleUntil { cell.shows("تصویر پیوست شد") }
        }
        activity.screen.button("ارسال درخواست احراز هویت").tap()
        awaitClosed(screen)
        val status = StubServer.get("verification/request/", me.access)
        assertEquals("pending", status.getString("verification_status"))
        val fields = status.getJSONObject("request").getJSONObject("fields")
        assertEquals("3610123456", fields.getString("national_id"))
        assertEquals("tailor", fields.getString("verification_type"))
    }
}
