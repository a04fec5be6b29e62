package com.caltero.app.ui.auth

import com.caltero.app.CalteroApiClient
import com.caltero.app.testing.AppTesting.resetSingletons
import com.caltero.app.testing.AppTesting.until
import com.caltero.app.testing.ScreenHost
import com.caltero.app.testing.StubServer
import com.caltero.app.testing.field
import com.caltero.app.testing.tap
import com.caltero.app.testing.text
import com.caltero.app.testing.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PhoneLoginViewTest {

    private var signedIn = false
    private lateinit var host: ScreenHost
    private val api get() = CalteroApiClient.getInstance(host)

    @Before
    fun setUp() {
        StubServer.ensureRunning()
        resetSingletons()
        host = ScreenHost.show { PhoneLoginView(it) { signedIn = true } }
    }

    /** Types the phone, asks for the code and types the code the server generated. */
    private fun enterCode(phone: String) {
        host.root.field("۰۹xxxxxxxxx").setText(phone)
        host.root.text("دریافت کد تایید پیامکی").tap()
        until { host.root.texts("زمان باقیمانده").isNotEmpty() }
        host.root.field("کد ۵ رقمی").setText(StubServer.otp(phone))
    }

    private fun verify() = host.root.text("تایید و ورود به حساب کاربری").tap()

    @Test
    fun anExistingUserSignsInWithTheSmsCode() {
        val user = StubServer.signUp()
        enterCode(user.phone)
        verify()
        until { signedIn }
        assertTrue(api.isLoggedIn())
        assertEquals(user.username, api.getCurrentUsername())
        assertEquals(listOf("pop"), host.calls)
    }

    @Test
    fun aNewNumberIsRegisteredWithItsUsernameAndDisplayName() {
        val phone = StubServer.randomPhone()
        val username = "n" + phone.takeLast(9)
        enterCode(phone)
        host.root.field("نام کاربری (حداقل ۳ حرف انگلیسی)").setText(username)
        host.root.field("نام تجاری (نام نمایشی در نژوا)").setText("مزون ساحل")
        verify()
        until { signedIn }
        assertEquals(username, api.getCurrentUsername())
        val account = StubServer.get("users/me/", api.getToken())
        assertEquals(username, account.getString("username"))
        assertEquals("مزون ساحل", account.getString("business_name"))
    }

    @Test
    fun aRefusedRegistrationIsRetriedWithItsTokenNotTheSpentCode() {
        val phone = StubServer.randomPhone()
        enterCode(phone)
        host.root.field("نام کاربری (حداقل ۳ حرف انگلیسی)").setText("1bad")
        verify()
        until { ShadowToast.getTextOfLatestToast()?.contains("نام کاربری") == true }
        assertFalse(signedIn || api.isLoggedIn())

        host.root.field("نام کاربری (حداقل ۳ حرف انگلیسی)").setText("r" + phone.takeLast(9))
        verify()
        until { signedIn }
        assertTrue(api.isLoggedIn())
    }
}
