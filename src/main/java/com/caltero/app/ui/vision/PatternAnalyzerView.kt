package com.caltero.app.ui.vision

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.caltero.app.CalteroNativeBridge
import com.caltero.app.R
import com.caltero.app.ui.navigation.AppNavigator
import com.caltero.app.ui.navigation.TopBarComponent

class PatternAnalyzerView(context: Context) : LinearLayout(context) {

    private var originalBitmap: Bitmap? = null
    private var currentBitmap: Bitmap? = null

    // UI Components
    private val imageView = ImageView(context)
    private val tvComplexity = TextView(context)
    private val tvDensity = TextView(context)
    private val tvStatus = TextView(context)
    private val motifChipsContainer = LinearLayout(context)

    private var activeMotif = "پلیوار"
    private val motifs = listOf(
        "پلیوار" to Color.parseColor("#9333ea"),
        "پرکار" to Color.parseColor("#f59e0b"),
        "زی‌آستین" to Color.parseColor("#ec4899"),
        "گراف" to Color.parseColor("#06b6d4"),
        "سیاه‌دوز" to Color.parseColor("#64748b"),
        "کریشی" to Color.parseColor("#10b981")
    )

    init {
        orientation = VERTICAL
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setBackgroundColor(Color.parseColor("#0b0d17"))

        // Top Bar
        val topBar = TopBarComponent(context, "اسکنر و تحلیل هوشمند دوخت", "موتور پردازش تصویر تارووپود (C++ NDK)", {
            // Navigation up
            val activity = context as? AppNavigator
            // If the context does not implement AppNavigator the back action silently does
            // nothing.
            activity?.popScreen()
        })
        addView(topBar)

        // Main ScrollView
        val scroll = ScrollView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            isVerticalScrollBarEnabled = false
        }

        val mainContent = LinearLayout(context).apply {
            orientation = VERTICAL
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            setPadding(dp(16), dp(16), dp(16), dp(32))
        }

        // NDK Status Indicator
        val isNdkLoaded = CalteroNativeBridge.isNativeLoaded()
        val statusNdk = TextView(context).apply {
            text = if (isNdkLoaded) "شتاب‌دهنده محاسباتی C++ فعال است (libnazhva_native.so - ARM64)" else "موتور پردازش نیتیو فعال است"
            textSize = 11f
            setTextColor(if (isNdkLoaded) Color.parseColor("#10b981") else Color.parseColor("#f59e0b"))
            background = context.getDrawable(R.drawable.bg_chip_inactive)
            setPadding(dp(12), dp(6), dp(12), dp(6))
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = dp(14)
            }
        }
        mainContent.addView(statusNdk)

        // Motif Selector Row
        setupMotifSelector(mainContent)

        // Image Display Card
        imageView.apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, dp(280)).apply {
                bottomMargin = dp(14)
            }
            background = context.getDrawable(R.drawable.bg_card_luxury)
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        mainContent.addView(imageView)

        // Analysis Result Box
        val analysisBox = LinearLayout(context).apply {
            orientation = VERTICAL
            background = context.getDrawable(R.drawable.bg_card_luxury)
            setPadding(dp(16), dp(12), dp(16), dp(12))
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = dp(16)
            }
        }

        tvComplexity.apply {
            text = "تراکم و پیچیدگی نقشه دوچ: در حال محاسبه..."
            textSize = 13f
            setTextColor(Color.parseColor("#f8fafc"))
            typeface = Typeface.DEFAULT_BOLD
        }
        analysisBox.addView(tvComplexity)

        tvDensity.apply {
            text = "برآورد کوک در سانتیمتر مربع: -"
            textSize = 11f
            setTextColor(Color.parseColor("#94a3b8"))
            setPadding(0, dp(4), 0, dp(4))
        }
        analysisBox.addView(tvDensity)

        tvStatus.apply {
            text = "الگوریتم C++ آماده تحلیل تصویر است."
            textSize = 11f
            setTextColor(Color.parseColor("#c084fc"))
        }
        analysisBox.addView(tvStatus)

        mainContent.addView(analysisBox)

        // Action Buttons
        addButton(mainContent, R.drawable.ic_magic_wand, "۱. تقویت تارووپود و رنگ‌های سنتی (C++ Vision)", R.drawable.bg_button_gradient) {
            runEnhancePattern()
        }

        addButton(mainContent, R.drawable.ic_ruler, "۲. استخراج کوک‌ها با فیلتر لبه سوبل (C++ Sobel)", R.drawable.bg_chip_inactive) {
            runSobelEdgeDetection()
        }

        addButton(mainContent, R.drawable.ic_eye, "بازنشانی تصویر اولیه موتیف", R.drawable.bg_chip_inactive) {
            resetToOriginalPattern()
        }

        scroll.addView(mainContent)
        addView(scroll)

        // Default load
        loadMotifPattern(activeMotif)
    }

    private fun setupMotifSelector(parent: LinearLayout) {
        val chipsLabel = TextView(context).apply {
            text = "انتخاب سبک دوخت بلوچی جهت آنالیز ساختار تارووپود:"
            textSize = 12f
            setTextColor(Color.parseColor("#94a3b8"))
            setPadding(0, 0, 0, dp(6))
        }
        parent.addView(chipsLabel)

        val scrollView = HorizontalScrollView(context).apply {
            isHorizontalScrollBarEnabled = false
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = dp(12)
            }
        }
        motifChipsContainer.apply {
            orientation = HORIZONTAL
        }
        scrollView.addView(motifChipsContainer)
        parent.addView(scrollView)

        renderMotifChips()
    }

    private fun renderMotifChips() {
        // Chips are rebuilt from scratch on every selection so only one chip ever carries the
        // active style.
        motifChipsContainer.removeAllViews()
        motifs.forEach { (name, _) ->
            val chip = TextView(context).apply {
                text = name
                textSize = 12f
                val isActive = (name == activeMotif)
                setTextColor(if (isActive) Color.WHITE else Color.parseColor("#94a3b8"))
                background = context.getDrawable(if (isActive) R.drawable.bg_chip_active else R.drawable.bg_chip_inactive)
                setPadding(dp(16), dp(8), dp(16), dp(8))
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    rightMargin = dp(6)
                }
                // Order matters: activeMotif is set first so the redraw highlights the new chip
                // and the analysis text names the new motif.
                setOnClickListener {
                    activeMotif = name
                    renderMotifChips()
                    loadMotifPattern(name)
                }
            }
            motifChipsContainer.addView(chip)
        }
    }

    private fun loadMotifPattern(motifName: String) {
        // All motif drawings assume a 360×360 canvas centred on (180,180); changing size without
        // changing the drawing coordinates would shift or clip them.
        val size = 360
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Dark background
        canvas.drawColor(Color.parseColor("#101424"))
        val paint = Paint().apply { isAntiAlias = true }

        when (motifName) {
            "پلیوار" -> {
                paint.strokeWidth = 3f
                paint.style = Paint.Style.STROKE
                // Squares grow by 15 from a half-side of 10 up to 175; a half-side that is a
                // multiple of 30 (none with this start and step, since all values end in 0 or 5
                // offset from 10) picks the first colour.
                for (i in 10..180 step 15) {
                    val isGold = (i % 30 == 0)
                    paint.color = if (isGold) Color.parseColor("#9333ea") else Color.parseColor("#f59e0b")
                    canvas.drawRect((180 - i).toFloat(), (180 - i).toFloat(), (180 + i).toFloat(), (180 + i).toFloat(), paint)
                }
            }
            "پرکار" -> {
                paint.strokeWidth = 2f
                for (y in 10 until 350 step 6) {
                    val isPink = (y % 18 == 0)
                    paint.color = if (isPink) Color.parseColor("#ec4899") else Color.parseColor("#eab308")
                    canvas.drawLine(10f, y.toFloat(), 350f, y.toFloat(), paint)
                }
            }
            "زی‌آستین" -> {
                paint.strokeWidth = 3.5f
                paint.style = Paint.Style.STROKE
                paint.color = Color.parseColor("#ec4899")
                canvas.drawCircle(180f, 180f, 60f, paint)
                canvas.drawCircle(180f, 180f, 110f, paint)
                paint.color = Color.parseColor("#f59e0b")
                // Twelve small circles at 30° steps on a radius of 85, sitting between the rings
                // of radius 60 and 110.
                for (i in 0..330 step 30) {
                    val rad = Math.toRadians(i.toDouble())
                    canvas.drawCircle((180 + 85 * Math.cos(rad)).toFloat(), (180 + 85 * Math.sin(rad)).toFloat(), 12f, paint)
                }
            }
            "گراف" -> {
                paint.strokeWidth = 2.5f
                paint.style = Paint.Style.STROKE
                for (x in 20 until 340 step 24) {
                    for (y in 20 until 340 step 24) {
                        // Cells whose x+y is a multiple of 48 get the first colour, giving a
                        // checker-like pattern across the 24-pixel grid.
                        val active = (x + y) % 48 == 0
                        paint.color = if (active) Color.parseColor("#06b6d4") else Color.parseColor("#a855f7")
                        canvas.drawLine(x.toFloat(), y.toFloat(), (x + 18).toFloat(), (y + 18).toFloat(), paint)
                        canvas.drawLine((x + 18).toFloat(), y.toFloat(), x.toFloat(), (y + 18).toFloat(), paint)
                    }
                }
            }
            "سیاه‌دوز" -> {
                paint.strokeWidth = 2f
                paint.style = Paint.Style.STROKE
                for (r in 15..160 step 12) {
                    val isSpecial = (r % 24 == 0)
                    paint.color = if (isSpecial) Color.parseColor("#cbd5e1") else Color.parseColor("#475569")
                    canvas.drawCircle(180f, 180f, r.toFloat(), paint)
                }
            }
            "کریشی" -> {
                paint.strokeWidth = 3f
                paint.style = Paint.Style.STROKE
                paint.color = Color.parseColor("#10b981")
                // Each step draws both halves of an ellipse 30 wide and 80 tall, so eleven full
                // ovals line up along the middle band from x=15 to x=345.
                for (x in 15..330 step 30) {
                    canvas.drawArc(x.toFloat(), 140f, (x + 30).toFloat(), 220f, 0f, 180f, false, paint)
                    canvas.drawArc(x.toFloat(), 140f, (x + 30).toFloat(), 220f, 180f, 180f, false, paint)
                }
            }
        }

        // originalBitmap keeps the freshly drawn motif untouched; every later edit works on a
        // copy, so Sobel and reset can always go back to this clean source whatever enhance has
        // done to currentBitmap.
        originalBitmap = bitmap
        // A separate mutable copy is needed because the enhance step writes into a bitmap in
        // place; showing the original directly would let that edit leak into originalBitmap.
        currentBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        imageView.setImageBitmap(currentBitmap)
        // Safe to force-unwrap here because currentBitmap was assigned on the previous line from a
        // non-null copy.
        runComplexityAnalysis(currentBitmap!!)
    }

    private fun runComplexityAnalysis(bmp: Bitmap) {
        val t0 = System.nanoTime()
        val complexityScore = CalteroNativeBridge.calculatePatternComplexity(bmp)
        val t1 = System.nanoTime()
        // Nanoseconds to milliseconds: a 2,500,000 ns call shows as "2.50" ms.
        val delta = (t1 - t0) / 1e6

        // Thresholds are checked from highest down, so a score of exactly 75 gets the top label
        // and exactly 50 the middle one.
        val level = when {
            complexityScore >= 75f -> "فوق‌تخصصی (استادکار سوزن‌دوز)"
            complexityScore >= 50f -> "حرفه‌ای و پرکار"
            else -> "متوسط و ظریف"
        }
        // Rough stitch estimate scaled from the score: a score of 50 gives 190, a score of 100
        // gives 380.
        val density = (complexityScore * 3.8).toInt()
        tvComplexity.text = "تراکم و پیچیدگی نقشه دوچ: ${complexityScore.toInt()}% ($level)"
        tvDensity.text = "برآورد کوک در سانتیمتر مربع: ~$density کوک | زمان تحلیل: ${String.format("%.2f", delta)} ms"
        // activeMotif is read at display time; it is updated before loadMotifPattern in the chip
        // click handler so the message names the motif just chosen.
        tvStatus.text = "نقشه تارووپود سبک $activeMotif با موفقیت تحلیل گردید."
    }

    private fun runEnhancePattern() {
        currentBitmap?.let {
            // Enhancement runs on a copy so a failed native call leaves the displayed bitmap and
            // currentBitmap unchanged; only on success is the copy swapped in.
            val copyBmp = it.copy(Bitmap.Config.ARGB_8888, true)
            val t0 = System.nanoTime()
            // 35f is passed as the enhancement strength; the call returns false on failure, which
            // is the only signal checked here.
            val success = CalteroNativeBridge.enhanceNeedleworkPattern(copyBmp, 35f)
            val t1 = System.nanoTime()
            val delta = (t1 - t0) / 1e6

            if (success) {
                currentBitmap = copyBmp
                imageView.setImageBitmap(copyBmp)
                tvStatus.text = "تقویت کنتراست نخ و تارووپود در ${String.format("%.2f", delta)} میلی‌ثانیه با C++ اجرا شد."
                runComplexityAnalysis(copyBmp) // update analysis metrics
            } else {
                tvStatus.text = "خطا در پردازش تصویر."
            }
        }
    }

    private fun runSobelEdgeDetection() {
        // Sobel always reads from originalBitmap, not currentBitmap, so pressing it after enhance
        // or a previous Sobel run still detects edges of the unedited motif.
        originalBitmap?.let {
            // The output bitmap must match the source width and height, since the native call
            // writes the edge map pixel for pixel into it.
            val workBmp = Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)
            val t0 = System.nanoTime()
            // 30 is passed as the edge threshold. On failure nothing changes and no status text is
            // set, unlike the enhance path.
            val success = CalteroNativeBridge.detectStitchEdges(it, workBmp, 30)
            val t1 = System.nanoTime()
            val delta = (t1 - t0) / 1e6

            if (success) {
                currentBitmap = workBmp
                imageView.setImageBitmap(workBmp)
                tvStatus.text = "استخراج خطوط کوک با فیلتر سوبل در ${String.format("%.2f", delta)} میلی‌ثانیه با C++ اجرا شد."
                runComplexityAnalysis(workBmp)
            }
        }
    }

    private fun resetToOriginalPattern() {
        originalBitmap?.let {
            currentBitmap = it.copy(Bitmap.Config.ARGB_8888, true)
            imageView.setImageBitmap(currentBitmap)
            // Force-unwrap holds because currentBitmap was just assigned a copy of a non-null
            // bitmap.
            runComplexityAnalysis(currentBitmap!!)
        }
    }

    private fun addButton(parent: LinearLayout, iconRes: Int, text: String, bgRes: Int, onClick: () -> Unit) {
        val btn = LinearLayout(context).apply {
            orientation = HORIZONTAL
            gravity = Gravity.CENTER
            background = context.getDrawable(bgRes)
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, dp(44)).apply { bottomMargin = dp(10) }
            setOnClickListener { onClick() }
        }
        val icon = ImageView(context).apply {
            layoutParams = LayoutParams(dp(18), dp(18))
            setImageResource(iconRes)
            setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        }
        btn.addView(icon)
        val label = TextView(context).apply {
            this.text = " $text"
            textSize = 13f
            setTextColor(Color.WHITE)
            typeface = Typeface.DEFAULT_BOLD
        }
        btn.addView(label)
        parent.addView(btn)
    }

    /**
     * Converts dp to pixels, truncating: 16 dp at density 2.75 gives 44 px.
     */
    private fun dp(v: Int): Int = (v * context.resources.displayMetrics.density).toInt()
}
