package com.caltero.app.glass.settings

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.caltero.app.R
import com.caltero.app.glass.theme.LiquidGlassTheme
import com.caltero.app.glass.view.LiquidGlassCard
import com.caltero.app.glass.view.LiquidGlassSlider
import com.caltero.app.glass.view.LiquidGlassSwitch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GlassSettingsActivityTest {

    @After
    fun resetTheme() {
        LiquidGlassTheme.glassIntensity = 1f
        LiquidGlassTheme.isReduceTransparency = false
    }

    private fun View.snapshot(): Bitmap =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }

    private fun View.drag(x: Float) {
        val now = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, height / 2f, 0))
        dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, height / 2f, 0))
    }

    @Test
    fun sliderAndSwitchRedrawThePreviewCard() {
        val activity = Robolectric.buildActivity(GlassSettingsActivity::class.java).setup().get()
        val card = activity.findViewById<LiquidGlassCard>(R.id.previewCard)!!
        val slider = activity.findViewById<LiquidGlassSlider>(R.id.sliderIntensity)!!

        // The intensity slider sets the global intensity, which fades the card's tint and rim.
        slider.drag(slider.width / 2f)
        assertEquals(0.5f, LiquidGlassTheme.glassIntensity, 0.01f)
        val half = card.snapshot()
        slider.drag(0f)
        assertEquals(0f, LiquidGlassTheme.glassIntensity)
        val faded = card.snapshot()
        assertFalse(half.sameAs(faded))

        // Reduce transparency drops the backdrop from the card.
        activity.findViewById<LiquidGlassSwitch>(R.id.switchTransparency)!!.performClick()
        assertTrue(card.getConfig().reduceTransparency)
        assertFalse(faded.sameAs(card.snapshot()))
    }
}
