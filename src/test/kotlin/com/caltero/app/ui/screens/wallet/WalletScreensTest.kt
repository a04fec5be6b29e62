package com.caltero.app.ui.screens.wallet

import android.content.Intent
import android.view.View
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.testing.StubServer
import com.caltero.app.ui.actionbar.all
import com.caltero.app.ui.actionbar.button
import com.caltero.app.ui.actionbar.lastToast
import com.caltero.app.ui.actionbar.launch
import com.caltero.app.ui.actionbar.screen
import com.caltero.app.ui.actionbar.settleUntil
import com.caltero.app.ui.actionbar.shows
import com.caltero.app.ui.actionbar.signedIn
import com.caltero.app.ui.actionbar.tap
import com.caltero.app.ui.actionbar.tapAt
import com.caltero.app.ui.actionbar.type
import com.caltero.app.ui.components.AtomicInputBox
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WalletScreensTest {

    private fun charged(rial: Long): StubServer.User {
        val me = signedIn()
        val payment = StubServer.post("wallet-transactions/charge/", JSONObject().put("amount", rial), me.access)
        StubServer.markPaid(payment.getString("payment_id"))
        return me
    }

    @Test
    fun theSummaryShowsTheBalanceAndTransactionsFromTheServer() {
        charged(5_000_000)
        val activity = launch(WalletScreen())
        settleUntil { activity.screen.shows("۵۰۰٬۰۰۰ تومان") }
        assertTrue(activity.screen.shows("شارژ کیف پول از درگاه"))
    }

    @Test
    fun aDepositOpensTheGatewaysPageInTheBrowser() {
        signedIn()
        val activity = launch(WalletDepositScreen())
        activity.screen.all<AtomicInputBox>().first().type("200000")
        activity.screen.button("اتصال به درگاه پرداخت زرین‌پال").tap()

        val app = shadowOf(RuntimeEnvironment.getApplication())
        var opened: Intent? = null
        settleUntil { opened = app.nextStartedActivity; opened != null }
        assertEquals(Intent.ACTION_VIEW, opened!!.action)
        assertTrue(opened!!.dataString!!, opened!!.dataString!!.startsWith(StubServer.ROOT + "/stub-gateway/pay/"))
    }

    @Test
    fun aWithdrawalGoesToACardAndShebaButNotBelowTheMinimum() {
        val me = charged(5_000_000)
        val activity = launch(WalletScreen())
        settleUntil { activity.screen.shows("۵۰۰٬۰۰۰ تومان") }
        // The hero card's withdraw button is its lower left half.
        activity.screen.all<View>().first { it.javaClass.simpleName == "WalletHeroCardView" }
            .tapAt(AndroidUtilities.dpf(70f), AndroidUtilities.dpf(158f))
        val (amount, owner, card, sheba) = activity.screen.all<AtomicInputBox>()
        val submit = activity.screen.button("ثبت درخواست تسویه")

        amount.type("9000")
        owner.type("مریم رحیمی")
        card.type("6037991234567890")
        sheba.type("ir120000000000000000000012")
        submit.tap()
        assertEquals("مبلغ برداشت معتبر و کمتر یا مساوی موجودی قابل برداشت باشد", lastToast)

        amount.type("۲۰۰۰۰")
        submit.tap()
        settleUntil { lastToast == "درخواست تسویه با موفقیت ثبت شد" }
        val summary = StubServer.get("wallet/summary/", me.access)
        assertEquals(4_800_000, summary.getLong("balance"))
        val withdrawal = summary.getJSONArray("transactions").getJSONObject(0)
        assertEquals("برداشت به IR120000000000000000000012 (مریم رحیمی)", withdrawal.getString("description"))
        // Back on the wallet, which reloads on resume.
        settleUntil { activity.screen.shows("۴۸۰٬۰۰۰ تومان") }
    }
}
