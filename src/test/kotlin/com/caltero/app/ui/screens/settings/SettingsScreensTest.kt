package com.caltero.app.ui.screens.settings

import android.view.View
import com.caltero.app.core.ApiClient
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.testing.StubServer
import com.caltero.app.ui.actionbar.all
import com.caltero.app.ui.actionbar.button
import com.caltero.app.ui.actionbar.lastToast
import com.caltero.app.ui.actionbar.launch
import com.caltero.app.ui.actionbar.screen
import com.caltero.app.ui.actionbar.settleUntil
import com.caltero.app.ui.actionbar.signedIn
import com.caltero.app.ui.actionbar.tap
import com.caltero.app.ui.actionbar.type
import com.caltero.app.ui.actionbar.withText
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicInputBox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {

    @Test
    fun aToggledPreferenceReachesTheServer() {
        val me = signedIn()
        val activity = launch(NotificationsSettingsScreen())
        activity.screen.withText<SettingTextCell>("اعلان پیام‌های گفتگو").tap()
        settleUntil { !StubServer.get("app/preferences/", me.access).getBoolean("notifications_chat") }
        assertFalse(CalteroStorage.preferencesCache.notificationsChat)
        assertTrue(StubServer.get("app/preferences/", me.access).getBoolean("notifications_orders"))
    }

    @Test
    fun twoFactorIsSetUpWithACode() {
        val me = signedIn()
        val activity = launch(TwoFactorSetupScreen())
        activity.screen.withText<SettingTextCell>("فعال‌سازی رمز دومرحله‌ای").tap()
        val save = activity.screen.button("ذخیره تنظیمات 2FA")
        save.tap()
        assertEquals("لطفاً یک رمز دومرحله‌ای وارد کنید", lastToast)

        activity.screen.all<AtomicInputBox>().single().type("khamak42")
        save.tap()
        settleUntil { lastToast == "تنظیمات ورود دومرحله‌ای ذخیره شد" }
        assertTrue(StubServer.get("users/me/", me.access).getBoolean("two_factor_enabled"))
        assertTrue(ApiClient.twoFactorEnabled)
    }

    @Test
    fun deletingTheAccountAsksForItsCodeAndConfirmsIt() {
        val me = signedIn()
        val activity = launch(DeleteAccountFlowScreen())
        val codeInput = activity.screen.all<AtomicInputBox>().single()
        activity.screen.button("ارسال کد تایید حذف حساب").tap()
        settleUntil { codeInput.visibility == View.VISIBLE }
        val code = StubServer.otp(me.phone)

        codeInput.type(if (code == "111111") "222222" else "111111")
        activity.screen.button("تایید کد و ثبت درخواست حذف حساب").tap()
        settleUntil { lastToast != "کد تایید به موبایل شما ارسال شد" }
        StubServer.get("users/me/", me.access)

        codeInput.type(code)
        activity.screen.button("تایید کد و ثبت درخواست حذف حساب").tap()
        settleUntil { lastToast == "درخواست حذف حساب ثبت شد" }
        assertTrue(runCatching { StubServer.get("users/me/", me.access) }.isFailure)
    }
}
