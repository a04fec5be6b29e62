package com.caltero.app.glass.showcase

import android.graphics.Color
import android.os.Bundle
import android.view.Choreographer
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import com.caltero.app.R
import com.caltero.app.glass.theme.LiquidGlassTheme
import com.caltero.app.glass.theme.LiquidGlassViewInflater
import com.caltero.app.glass.view.LiquidGlassBottomNavigation
import com.caltero.app.glass.view.LiquidGlassButton
import com.caltero.app.glass.view.LiquidGlassDialog
import com.caltero.app.glass.view.LiquidGlassToolbar

class LiquidGlassShowcaseActivity : AppCompatActivity() {

    private lateinit var fpsOverlay: TextView
    private var frameCount = 0
    private var totalFrameDurationMs = 0.0
    private var lastFrameTimeNanos = 0L

    /**
     * Averages frame intervals over 30 frames and shows the result as FPS, frame time and the
     * current quality tier. The callback posts itself again on every frame until removed in
     * onPause.
     */
    private val frameCallback = object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            // The first frame after a reset only records its timestamp, because there is no
            // earlier frame to measure against.
            if (lastFrameTimeNanos > 0) {
                val durationNanos = frameTimeNanos - lastFrameTimeNanos
                val durationMs = durationNanos / 1_000_000.0
                totalFrameDurationMs += durationMs
                frameCount++

                if (frameCount >= 30) {
                    val avgDuration = totalFrameDurationMs / frameCount
                    // Example: an average of 16.7 ms gives 1000 / 16.7 ≈ 59 FPS. The result is
                    // clamped to 0..144.
                    val fps = (1000.0 / avgDuration).toInt().coerceIn(0, 144)
                    val tier = LiquidGlassTheme.qualityTier.name
                    fpsOverlay.text = "%d FPS (%.1fms) | %s".format(fps, avgDuration, tier)
                    // Both counters are cleared so each readout covers only its own 30 frames.
                    frameCount = 0
                    totalFrameDurationMs = 0.0
                }
            }
            lastFrameTimeNanos = frameTimeNanos
            Choreographer.getInstance().postFrameCallback(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        LiquidGlassViewInflater.install(this)
        super.onCreate(savedInstanceState)
        // The theme is initialized before the layout is inflated, so the views in that layout see
        // an initialized theme.
        LiquidGlassTheme.initialize(this)
        setContentView(R.layout.activity_liquid_glass_showcase)

        // 1. FPS Overlay Benchmark
        fpsOverlay = findViewById(R.id.fpsBenchmarkOverlay)!!

        // 2. Scroll-Responsive App Bar
        val toolbar = findViewById<LiquidGlassToolbar>(R.id.showcaseToolbar)!!
        val scrollView = findViewById<NestedScrollView>(R.id.showcaseScrollView)
        // Throws if the scroll view is missing from the layout.
        toolbar.attachToScrollView(scrollView!!)

        // 3. Bottom Navigation Indicator
        val bottomNav = findViewById<LiquidGlassBottomNavigation>(R.id.showcaseBottomNav)!!
        bottomNav.setItems(listOf(
            LiquidGlassBottomNavigation.TabItem(0, "خانه", android.R.drawable.ic_menu_today),
            LiquidGlassBottomNavigation.TabItem(1, "کاوش", android.R.drawable.ic_menu_search),
            LiquidGlassBottomNavigation.TabItem(2, "سفارش\u200cها", android.R.drawable.ic_menu_agenda),
            LiquidGlassBottomNavigation.TabItem(3, "پروفایل", android.R.drawable.ic_menu_myplaces)
        ))

        // 4. Animated Dialog Launch
        val btnOpenDialog = findViewById<LiquidGlassButton>(R.id.btnOpenDialog)!!
        btnOpenDialog.setOnClickListener {
            val contentView = TextView(this).apply {
                text = "این یک دیالوگ تمام شیشه\u200cای با افکت انکسار عمیق و انیمیشن گسترش فنری (Morph Transition) است."
                textSize = 15f
                setTextColor(Color.WHITE)
                setPadding(32, 32, 32, 32)
                gravity = Gravity.CENTER
            }
            // The button is passed as the view the dialog opens from.
            LiquidGlassDialog(this, contentView, false, btnOpenDialog).show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Timing state is reset on every resume, so time spent paused is not counted as one long
        // frame.
        lastFrameTimeNanos = 0L
        frameCount = 0
        totalFrameDurationMs = 0.0
        Choreographer.getInstance().postFrameCallback(frameCallback)
    }

    override fun onPause() {
        super.onPause()
        // Removing the callback stops the self-reposting loop while the activity is not visible.
        Choreographer.getInstance().removeFrameCallback(frameCallback)
    }
}
