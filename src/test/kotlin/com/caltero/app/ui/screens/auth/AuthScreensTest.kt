package com.caltero.app.ui.screens.auth

import com.caltero.app.core.ApiClient
import com.caltero.app.testing.StubServer
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.actionbar.MainTabsFragment
import com.caltero.app.ui.actionbar.all
import com.caltero.app.ui.actionbar.button
import com.caltero.app.ui.actionbar.closeEarlierTests
import com.caltero.app.ui.actionbar.current
import com.caltero.app.ui.actionbar.keypad
import com.caltero.app.ui.actionbar.lastToast
import com.caltero.app.ui.actionbar.launch
import com.caltero.app.ui.actionbar.screen
import com.caltero.app.ui.actionbar.settle
import com.caltero.app.ui.actionbar.settleUntil
import com.caltero.app.ui.actionbar.signedIn
import com.caltero.app.ui.actionbar.startLaunchActivity
import com.caltero.app.ui.actionbar.tap
import com.caltero.app.ui.actionbar.type
import com.caltero.app.ui.actionbar.withText
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.screens.settings.ActiveSessionsScreen
import com.caltero.app.ui.screens.settings.SettingsScreen
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthScreensTest {

    /** From the welcome screen (the signed-out root) to the code step for [phone]. */
    private fun signInTo(phone: String): LaunchActivity {
        closeEarlierTests()
        StubServer.ensureRunning()
        // ApiClient outlives each test's application: an earlier test may have left it signed in.
        ApiClient.accessToken = ""
        ApiClient.currentUserId = 0
        val activity = startLaunchActivity()
        settle()
        assertTrue(activity.current is WelcomeAuthScreen)
        activity.screen.button("ورود با شماره موبایل").tap()
        activity.keypad(phone)
        activity.screen.button("دریافت کد تایید").tap()
        settleUntil { activity.current is OtpVerifyScreen }
        return activity
    }

    @Test
    fun aPhoneAndItsCodeSignInButAWrongCodeIsRefused() {
        val user = StubServer.signUp()
        val activity = signInTo(user.phone)
        val code = StubServer.otp(user.phone)
        activity.keypad(if (code == "000000") "111111" else "000000")
        settleUntil { lastToast == "کد تایید نادرست یا منقضی شده است" }
        assertFalse(ApiClient.isAuthenticated())

        activity.keypad(code)
        settleUntil { activity.current is MainTabsFragment }
        assertEquals(1, activity.actionBarLayout.stackSize)
        assertEquals(user.id, ApiClient.currentUserId)
    }

    @Test
    fun aNewNumberSignsUpThroughNameAndLocation() {
        val phone = StubServer.randomPhone()
        val activity = signInTo(phone)
        activity.keypad(StubServer.otp(phone))
        settleUntil { activity.current is SignupNameScreen }
        val (business, username) = activity.screen.all<AtomicInputBox>()
        business.type("کارگاه ماهور")
        username.type("ماهور")
        activity.screen.button("مرحله بعد — انتخاب شهر و استان").tap()
        assertEquals("نام کاربری نامعتبر است", lastToast)
        username.type("mahoor" + phone.takeLast(6))
        activity.screen.button("مرحله بعد — انتخاب شهر و استان").tap()
        activity.screen.button("چابهار (سیستان و بلوچستان)").tap()
        activity.screen.button("ثبت نهایی و ورود به نژوا").tap()
        settleUntil { activity.current is MainTabsFragment }
        assertEquals("mahoor" + phone.takeLast(6), ApiClient.currentUsername)
        assertEquals("چابهار", StubServer.get("users/me/", ApiClient.accessToken).getString("city"))
    }

    @Test
    fun aTwoStepAccountSignsInWithItsPasscode() {
        val user = StubServer.signUp()
        StubServer.post("users/me/", JSONObject().put("two_factor_code", "4321").put("two_factor_enabled", true), user.access)
        val activity = signInTo(user.phone)
        activity.keypad(StubServer.otp(user.phone))
        settleUntil { activity.current is TwoFactorVerifyScreen }
        assertFalse(ApiClient.isAuthenticated())

        val passcode = activity.screen.all<AtomicInputBox>().single()
        passcode.type("1111")
        activity.screen.button("تایید و ورود").tap()
        settleUntil { lastToast == "رمز دومرحله‌ای نادرست است" }
        passcode.type("4321")
        activity.screen.button("تایید و ورود").tap()
        settleUntil { activity.current is MainTabsFragment }
        assertEquals(user.id, ApiClient.currentUserId)
    }

    @Test
    fun signingOutLeavesTheWelcomeScreenAndSigningOutEverywhereEndsTheServersSessions() {
        signedIn()
        val activity = launch(SettingsScreen())
        activity.screen.withText<SettingTextCell>("خروج از حساب کاربری").tap()
        assertTrue(activity.current is WelcomeAuthScreen)
        assertFalse(ApiClient.isAuthenticated())

        val user = signedIn()
        activity.actionBarLayout.setRootFragment(ActiveSessionsScreen())
        settle()
        activity.screen.withText<SettingTextCell>("خروج از همه دستگاه‌ها").tap()
        settleUntil { activity.current is WelcomeAuthScreen }
        assertFalse(ApiClient.isAuthenticated())
        assertTrue(runCatching { StubServer.get("users/me/", user.access) }.isFailure)
    }
}
