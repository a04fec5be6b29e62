package com.caltero.app.ui.order

import android.graphics.Color
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.testing.AppTesting.signIn
import com.caltero.app.testing.AppTesting.until
import com.caltero.app.testing.ScreenHost
import com.caltero.app.testing.StubServer
import com.caltero.app.testing.tap
import com.caltero.app.testing.text
import com.caltero.app.testing.texts
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderViewsTest {

    @Test
    fun theOrdersListIsFilteredByStatusAndAnOrderShowsItsDetail() {
        StubServer.ensureRunning()
        val customer = StubServer.signUp()
        val tailor = StubServer.signUp()
        fun order(title: String) = StubServer.post("orders/", JSONObject().put("tailor", tailor.id).put("title", title)
            .put("suggested_price", 900_000), customer.access)
        val waiting = order("پیراهن بلوچی")
        val accepted = order("سرآستین سوزن‌دوزی")
        StubServer.post("orders/${accepted.getInt("id")}/accept/", JSONObject().put("final_price", 1_200_000).put("final_days", 10), tailor.access)
        signIn(customer)
        val repo = CalteroRepository(org.robolectric.RuntimeEnvironment.getApplication())

        val list = ScreenHost.show { OrdersListView(it, repo) }
        until { list.root.texts(waiting.getString("code")).isNotEmpty() && list.root.texts(accepted.getString("code")).isNotEmpty() }
        list.root.text("در انتظار خیاط").tap()
        assertTrue(list.root.texts(accepted.getString("code")).isEmpty())
        // No price is agreed yet: the row shows the suggested one.
        assertTrue(list.root.texts("۹۰۰٬۰۰۰ تومان").isNotEmpty())
        list.root.text(waiting.getString("code")).tap()
        assertEquals(listOf("order:${waiting.getInt("id")}"), list.calls)

        // The detail screen opened by id, as the orders/{id} route does.
        val detail = ScreenHost.show { OrderDetailView(it, repo, orderId = accepted.getInt("id")) }
        until { detail.root.texts("کد رهگیری: ${accepted.getString("code")}").isNotEmpty() }
        assertTrue(detail.root.texts("سرآستین سوزن‌دوزی").isNotEmpty())
        // Accepted with terms: the order stands at the agreement and escrow stage (3rd of 8).
        assertEquals(Color.parseColor("#c084fc"), detail.root.text("توافق و پرداخت امانی").currentTextColor)
        detail.root.text("گفتگو و چت با دوزنده").tap()
        assertEquals("chat:${accepted.getInt("id")}:${tailor.username}", detail.calls.single())
    }
}
