package com.caltero.app.glass.showcase

import android.os.Looper
import android.view.View
import com.caltero.app.R
import com.caltero.app.glass.view.LiquidGlassDialog
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LiquidGlassShowcaseActivityTest {

    @Test
    fun buttonOpensTheGlassDialog() {
        // The FPS overlay re-posts itself every frame; frames only come when the clock moves.
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(LiquidGlassShowcaseActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btnOpenDialog)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is LiquidGlassDialog && dialog.isShowing)
    }
}
