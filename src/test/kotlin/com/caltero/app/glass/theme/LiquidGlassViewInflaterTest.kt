package com.caltero.app.glass.theme

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import com.caltero.app.R
import com.caltero.app.glass.view.LiquidGlassButton
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LiquidGlassViewInflaterTest {

    @Test
    fun buttonInALayoutBecomesAGlassButton() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_LiquidGlass)
        val inflater = LayoutInflater.from(context).cloneInContext(context)
        inflater.factory2 = LiquidGlassViewInflater()
        val root = inflater.inflate(R.layout.activity_liquid_glass_showcase, null)
        assertTrue(root.findViewById<View>(R.id.btnOpenDialog) is LiquidGlassButton)
    }
}
