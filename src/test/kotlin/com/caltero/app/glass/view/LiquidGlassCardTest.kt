package com.caltero.app.glass.view

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LiquidGlassCardTest {

    @Test
    fun cardOverABitmapBlursWhatLiesBehindIt() {
        val app = RuntimeEnvironment.getApplication()
        // 16 px black and white stripes.
        val stripes = Bitmap.createBitmap(
            IntArray(200 * 120) { if ((it % 200) / 16 % 2 == 0) Color.BLACK else Color.WHITE },
            200, 120, Bitmap.Config.ARGB_8888,
        )
        val root = FrameLayout(app).apply { background = BitmapDrawable(app.resources, stripes) }
        root.addView(LiquidGlassCard(app), FrameLayout.LayoutParams(120, 60).apply { leftMargin = 40; topMargin = 30 })
        root.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 200, 120)
        val out = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(out))

        val row = (50 until 150).map { Color.red(out.getPixel(it, 60)) }
        assertTrue("stripes behind the card are blurred: $row", row.max() - row.min() < 100)
        // Outside the card the backdrop is untouched.
        assertEquals(stripes.getPixel(10, 10), out.getPixel(10, 10))
        assertEquals(stripes.getPixel(20, 100), out.getPixel(20, 100))
    }
}
