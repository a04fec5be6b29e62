package com.caltero.app.glass.metaball

import android.graphics.RectF
import android.graphics.Region
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MetaballMergeHelperTest {

    @Test
    fun bridgeSpansTheGapWithoutCrossingAndFarElementsGetNone() {
        // Two 40 px circles, 20 px apart, on a horizontal axis at y = 50.
        val path = MetaballMergeHelper.createBridgePath(RectF(0f, 30f, 40f, 70f), RectF(60f, 30f, 100f, 70f))!!
        val region = Region().apply { setPath(path, Region(0, 0, 100, 100)) }
        // Midway the bridge is as thick on both sides of the axis; a bow-tie would pinch to a point.
        assertTrue(region.contains(50, 40))
        assertTrue(region.contains(50, 60))

        assertNull(MetaballMergeHelper.createBridgePath(RectF(0f, 0f, 40f, 40f), RectF(300f, 0f, 340f, 40f)))
    }
}
