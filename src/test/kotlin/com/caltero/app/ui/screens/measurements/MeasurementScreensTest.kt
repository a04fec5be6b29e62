package com.caltero.app.ui.screens.measurements

import com.caltero.app.storage.CalteroStorage
import com.caltero.app.testing.StubServer
import com.caltero.app.ui.actionbar.all
import com.caltero.app.ui.actionbar.button
import com.caltero.app.ui.actionbar.launch
import com.caltero.app.ui.actionbar.screen
import com.caltero.app.ui.actionbar.settleUntil
import com.caltero.app.ui.actionbar.shows
import com.caltero.app.ui.actionbar.signedIn
import com.caltero.app.ui.actionbar.tap
import com.caltero.app.ui.actionbar.type
import com.caltero.app.ui.components.AtomicInputBox
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MeasurementScreensTest {

    @Test
    fun aProfileIsSavedToTheServer() {
        val me = signedIn()
        val activity = launch(MeasurementProfilesScreen())
        activity.screen.button("+ افزودن پروفیل اندازه جدید").tap()
        val inputs = activity.screen.all<AtomicInputBox>()
        inputs[0].type("سایز مجلسی")
        inputs[1].type("96")
        inputs[2].type("78.5")
        activity.screen.button("ذخیره پروفیل اندازه‌ها").tap()

        // Back on the list, the draft is shown at once and then takes the server's id.
        settleUntil { CalteroStorage.measurementProfilesCache.singleOrNull()?.id?.let { it > 0 } == true }
        settleUntil { activity.screen.shows("سایز مجلسی") }
        val saved = StubServer.get("measurements/", me.access).getJSONArray("results").getJSONObject(0)
        assertEquals(CalteroStorage.measurementProfilesCache.single().id, saved.getInt("id"))
        assertEquals("سایز مجلسی", saved.getString("title"))
        assertEquals(78.5, saved.getDouble("waist"), 0.001)
    }
}
