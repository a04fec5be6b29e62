package com.caltero.app.ui.ads

import com.caltero.app.repository.CalteroRepository
import com.caltero.app.testing.AppTesting.signIn
import com.caltero.app.testing.ComposeScreen
import com.caltero.app.testing.StubServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h4000dp")
class AdsCenterScreenTest {

    @Test
    fun campaignsArePromotedForAPostAndForAProductFromTheWallet() {
        StubServer.ensureRunning()
        val me = StubServer.signUp()
        val post = StubServer.upload("posts/", mapOf("caption" to "پست تبلیغی"), "media", "a.jpg", byteArrayOf(1), me.access)
        val product = StubServer.post("products/", JSONObject().put("title", "شال تبلیغی").put("price", 90_000), me.access)
        signIn(me)
        val repo = CalteroRepository(RuntimeEnvironment.getApplication())
        val screen = ComposeScreen { AdsCenterScreen(repo, {}) }

        // 1,000 views at 50 toman: 50,000 toman, more than the empty wallet holds.
        screen.waitFor("پست تبلیغی")
        screen.click("شروع کمپین • 50,000 تومان")
        screen.waitFor("موجودی کیف پول کافی نیست")

        val charge = StubServer.post("wallet-transactions/charge/", JSONObject().put("amount", 1_000_000), me.access)
        StubServer.markPaid(charge.getInt("payment_id").toString())
        screen.click("شروع کمپین • 50,000 تومان")
        screen.waitFor("کمپین تبلیغ با موفقیت ثبت شد.")
        // The list below the form is read again: the campaign's row is titled by the post's caption
        // (beside the picker's card).
        screen.until { screen.texts().count { it == "پست تبلیغی" } == 2 }

        screen.click("محصول")
        screen.waitFor("شال تبلیغی")
        screen.click("شروع کمپین • 50,000 تومان")
        screen.until { StubServer.get("ads/api/center/", me.access).getJSONArray("campaigns").length() == 2 }

        val center = StubServer.get("ads/api/center/", me.access)
        val campaigns = center.getJSONArray("campaigns")
        assertEquals(product.getInt("id"), campaigns.getJSONObject(0).getInt("product_id"))
        assertEquals(post.getInt("id"), campaigns.getJSONObject(1).getInt("post_id"))
        assertEquals(0L, center.getLong("wallet_balance"))
        // Read again after each campaign; the product's row is titled by its title (also in the picker).
        screen.until { screen.texts().count { it == "0 از 1,000 نمایش" } == 2 }
        assertEquals(2, screen.texts().count { it == "شال تبلیغی" })
    }
}
