package com.caltero.app.ui.screens.profile

import com.caltero.app.core.ApiClient
import com.caltero.app.testing.StubServer
import com.caltero.app.ui.actionbar.all
import com.caltero.app.ui.actionbar.button
import com.caltero.app.ui.actionbar.lastToast
import com.caltero.app.ui.actionbar.launch
import com.caltero.app.ui.actionbar.screen
import com.caltero.app.ui.actionbar.settle
import com.caltero.app.ui.actionbar.settleUntil
import com.caltero.app.ui.actionbar.shows
import com.caltero.app.ui.actionbar.signedIn
import com.caltero.app.ui.actionbar.tap
import com.caltero.app.ui.actionbar.tapHeaderAction
import com.caltero.app.ui.actionbar.tapSheetRow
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
class ProfileScreensTest {

    @Test
    fun nameUsernameAndBioAreSaved() {
        val me = signedIn()
        val activity = launch(EditNameScreen())
        val (name, province, city) = activity.screen.all<AtomicInputBox>()
        name.type("کارگاه ماهور")
        province.type("هرمزگان")
        city.type("بندرعباس")
        activity.screen.button("ذخیره تغییرات").tap()
        settleUntil { lastToast == "مشخصات ذخیره شد" }

        activity.actionBarLayout.presentFragment(EditUsernameScreen())
        settle()
        val newName = "m" + me.username
        activity.screen.all<AtomicInputBox>().single().type("@$newName")
        activity.screen.button("ذخیره نام کاربری").tap()
        settleUntil { lastToast == "نام کاربری تغییر یافت" }

        activity.actionBarLayout.presentFragment(EditBioScreen())
        settle()
        activity.screen.all<AtomicInputBox>().single().type("  سوزن‌دوزی بلوچی  ")
        activity.screen.button("ثبت بیوگرافی").tap()
        settleUntil { lastToast == "بیوگرافی ذخیره شد" }

        val saved = StubServer.get("users/me/", me.access)
        assertEquals("کارگاه ماهور", saved.getString("business_name"))
        assertEquals("بندرعباس", saved.getString("city"))
        assertEquals(newName, saved.getString("username"))
        assertEquals("سوزن‌دوزی بلوچی", saved.getString("bio"))
        // The session holds what the server saved, so the forms open with it next time.
        assertEquals(newName, ApiClient.currentUsername)
        assertEquals("سوزن‌دوزی بلوچی", ApiClient.currentBio)
    }

    @Test
    fun anAddressIsAddedEditedAndDeleted() {
        val me = signedIn()
        val activity = launch(UserAddressesScreen())
        settleUntil { activity.screen.shows("هنوز آدرسی ثبت نشده است.") }

        activity.screen.tapHeaderAction()
        val (title, province, city, address, postal) = activity.screen.all<AtomicInputBox>()
        title.type("منزل")
        province.type("سیستان و بلوچستان")
        city.type("چابهار")
        address.type("خیابان امام، کوچه ۳، پلاک ۱۲")
        postal.type("۹۹۷۱۸۸۵۶۴۲")
        activity.screen.button("ذخیره آدرس در سرور").tap()
        settleUntil { activity.screen.shows("منزل (پیش‌فرض) ★") }
        assertTrue(activity.screen.shows("کدپستی: 9971885642"))

        activity.screen.withText<SettingTextCell>("منزل").tap()
        tapSheetRow(1)
        activity.screen.all<AtomicInputBox>().first().type("کارگاه")
        activity.screen.button("ذخیره آدرس در سرور").tap()
        settleUntil { activity.screen.shows("کارگاه (پیش‌فرض) ★") }

        activity.screen.withText<SettingTextCell>("کارگاه").tap()
        tapSheetRow(2)
        settleUntil { activity.screen.shows("هنوز آدرسی ثبت نشده است.") }
        assertEquals(0, StubServer.get("user-addresses/", me.access).getJSONArray("results").length())
        assertFalse(activity.screen.shows("کارگاه"))
    }
}
