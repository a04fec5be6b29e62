package com.caltero.app.ui.screens.settings

import com.caltero.app.core.ApiClient
import com.caltero.app.testing.StubServer
import com.caltero.app.ui.actionbar.all
import com.caltero.app.ui.actionbar.button
import com.caltero.app.ui.actionbar.current
import com.caltero.app.ui.actionbar.keypad
import com.caltero.app.ui.actionbar.lastToast
import com.caltero.app.ui.actionbar.launch
import com.caltero.app.ui.actionbar.screen
import com.caltero.app.ui.actionbar.settle
import com.caltero.app.ui.actionbar.settleUntil
import com.caltero.app.ui.actionbar.signedIn
import com.caltero.app.ui.actionbar.tap
import com.caltero.app.ui.actionbar.type
import com.caltero.app.ui.actionbar.withText
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.screens.auth.OtpVerifyScreen
import com.caltero.app.ui.screens.profile.ChangePhoneScreen
import com.caltero.app.ui.screens.profile.EditNameScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {

    @Test
    fun thePhoneIsChangedFromAccountSettingsWithTheCodeSentToTheNewNumber() {
        val me = signedIn()
        val activity = launch(AccountSettingsScreen())
        activity.screen.withText<SettingTextCell>("تغییر نام و شهر کارگاه").tap()
        assertTrue(activity.current is EditNameScreen)
        activity.onBackPressedDispatcher.onBackPressed()
        settle()

        activity.screen.withText<SettingTextCell>("تغییر شماره موبایل").tap()
        assertTrue(activity.current is ChangePhoneScreen)
        val newPhone = StubServer.randomPhone()
        activity.screen.all<AtomicInputBox>().single().type(newPhone)
        activity.screen.button("ارسال کد تایید به شماره جدید").tap()
        settleUntil { activity.current is OtpVerifyScreen }
        val code = StubServer.otp(newPhone)
        activity.keypad(if (code == "111111") "222222" else "111111")
        settleUntil { lastToast != "کد تایید به شماره جدید ارسال شد" }
        assertTrue(activity.current is OtpVerifyScreen)

        activity.keypad(code)
        settleUntil { lastToast == "شماره موبایل با موفقیت تغییر یافت" }
        settle()
        assertTrue(activity.current is AccountSettingsScreen)
        assertEquals(newPhone, ApiClient.currentPhone)
        assertEquals(newPhone, StubServer.get("users/me/", me.access).getString("phone"))
    }
}
