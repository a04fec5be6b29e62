package com.caltero.app.ui.premium

import android.content.Intent
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.testing.AppTesting.signIn
import com.caltero.app.testing.ComposeScreen
import com.caltero.app.testing.StubServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h4000dp")
class PremiumScreenTest {

    private lateinit var me: StubServer.User
    private lateinit var screen: ComposeScreen

    @Before
    fun setUp() {
        StubServer.ensureRunning()
        me = StubServer.signUp()
        signIn(me)
        val repo = CalteroRepository(RuntimeEnvironment.getApplication())
        screen = ComposeScreen { PremiumScreen(repo, {}) }
        for (plan in listOf("یک ماهه", "سه ماهه", "یک ساله")) screen.waitFor(plan)
    }

    private fun premium() = StubServer.get("premium/plans/", me.access).getJSONObject("user")

    @Test
    fun walletPurchaseNeedsTheBalanceAndThenActivates() {
        // The featured quarterly plan is chosen; an empty wallet is refused.
        screen.click("خرید اشتراک (کیف پول)")
        screen.waitFor("موجودی کیف پول کافی نیست")
        assertFalse(premium().getBoolean("is_active"))

        val charge = StubServer.post("wallet-transactions/charge/", JSONObject().put("amount", 3_000_000), me.access)
        StubServer.markPaid(charge.getInt("payment_id").toString())
        screen.click("خرید اشتراک (کیف پول)")
        screen.waitFor("اشتراک پریمیوم با موفقیت فعال شد.")
        screen.waitFor("اشتراک فعال است")
        assertTrue(premium().getBoolean("is_active"))
        assertEquals(3_000_000L - 2_490_000, StubServer.get("wallet/summary/", me.access).getLong("balance"))
        // The balance in toman, as the wallet screen shows those rial.
        screen.waitFor("51,000 تومان")
    }

    @Test
    fun gatewayPurchaseOpensThePaymentAndStaysUnpaid() {
        screen.click("درگاه زرین‌پال")
        screen.click("خرید اشتراک (درگاه)")
        screen.waitFor("در حال انتقال به درگاه...")
        val opened = shadowOf(screen.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertTrue(opened.dataString!!.contains("/stub-gateway/pay/"))
        assertFalse(premium().getBoolean("is_active"))
    }
}
