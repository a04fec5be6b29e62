package com.caltero.app.glass.contrast

import android.graphics.Bitmap
import android.graphics.Color
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LegibilityEngineTest {

    @Test
    fun lightBackdropGetsDarkText() {
        val white = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        val text = TextView(RuntimeEnvironment.getApplication())
        LegibilityEngine.applyToTextView(text, white, 0, 0, 40, 40)
        assertEquals(LegibilityEngine.TEXT_PRIMARY_LIGHT, text.currentTextColor)
    }
}
