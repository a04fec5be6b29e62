package com.caltero.app.ui.vision

import com.caltero.app.testing.ScreenHost
import com.caltero.app.testing.tap
import com.caltero.app.testing.text
import com.caltero.app.testing.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PatternAnalyzerViewTest {

    /** Without libcaltero_native (no source in the tree) the bridge's fallbacks answer. */
    @Test
    fun aSampleMotifIsAnalysedWithTheBridgesFallbacks() {
        val screen = ScreenHost.show { PatternAnalyzerView(it) }.root
        screen.text("زی‌آستین").tap()
        // The fallback complexity is the neutral 50: "professional", 190 stitches per cm².
        assertEquals("تراکم و پیچیدگی نقشه دوچ: 50% (حرفه‌ای و پرکار)", screen.text("تراکم و پیچیدگی").text.toString())
        assertEquals("برآورد کوک در سانتیمتر مربع: ~190 کوک", screen.text("برآورد کوک").text.split(" |")[0])
        assertTrue(screen.texts("نقشه تارووپود سبک زی‌آستین با موفقیت تحلیل گردید.").isNotEmpty())

        // Enhancement has no fallback and reports its failure; edge extraction fails silently.
        screen.text("۱. تقویت تارووپود").tap()
        assertTrue(screen.texts("خطا در پردازش تصویر.").isNotEmpty())
        screen.text("۲. استخراج کوک‌ها").tap()
        assertTrue(screen.texts("خطا در پردازش تصویر.").isNotEmpty())
    }
}
