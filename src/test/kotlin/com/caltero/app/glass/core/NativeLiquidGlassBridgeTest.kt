package com.caltero.app.glass.core

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NativeLiquidGlassBridgeTest {

    @Test
    fun softwareBlurKeepsFlatAreasAndRampsAHardEdge() {
        // Left half black, right half white.
        val bitmap = Bitmap.createBitmap(
            IntArray(40 * 10) { if (it % 40 < 20) Color.BLACK else Color.WHITE }, 40, 10, Bitmap.Config.ARGB_8888,
        ).copy(Bitmap.Config.ARGB_8888, true)
        NativeLiquidGlassBridge.stackBlur(bitmap, 4)

        val row = (0 until 40).map { Color.red(bitmap.getPixel(it, 5)) }
        assertEquals(0, row.first())
        assertEquals(255, row.last())
        assertTrue("monotonic ramp: $row", row.zipWithNext().all { (a, b) -> a <= b })
        assertTrue("edge is softened: $row", row[19] in 1..254 && row[20] in 1..254)
    }
}
