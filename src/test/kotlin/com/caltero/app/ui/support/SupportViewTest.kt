package com.caltero.app.ui.support

import com.caltero.app.repository.CalteroRepository
import com.caltero.app.testing.AppTesting.signIn
import com.caltero.app.testing.AppTesting.until
import com.caltero.app.testing.ScreenHost
import com.caltero.app.testing.StubServer
import com.caltero.app.testing.field
import com.caltero.app.testing.tap
import com.caltero.app.testing.text
import com.caltero.app.testing.texts
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SupportViewTest {

    @Test
    fun aTicketIsCreatedAndListed() {
        StubServer.ensureRunning()
        val user = StubServer.signUp()
        signIn(user)
        val screen = ScreenHost.show { SupportView(it, CalteroRepository(RuntimeEnvironment.getApplication())) }.root
        until { screen.texts("هنوز تیکتی در سامانه ثبت نکرده‌اید.").isNotEmpty() }

        screen.field("موضوع تیکت (مثال: پیگیری ارسال بسته یا سوال درباره سایز)").setText("تاخیر ارسال")
        screen.field("شرح پیام یا مشکل...").setText("بسته هنوز نرسیده است")
        screen.text("ارسال تیکت به واحد پشتیبانی").tap()

        val ticket = { StubServer.get("support-tickets/", user.access).getJSONArray("results") }
        until { ticket().length() == 1 && screen.texts("شماره ${ticket().getJSONObject(0).getInt("id")} - تاخیر ارسال").isNotEmpty() }
        // A new ticket is open, shown as under review.
        assertTrue(screen.texts("در حال بررسی").isNotEmpty())
    }
}
