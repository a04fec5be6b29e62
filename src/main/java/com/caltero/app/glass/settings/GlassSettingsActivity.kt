package com.caltero.app.glass.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.caltero.app.R
import com.caltero.app.glass.theme.LiquidGlassTheme
import com.caltero.app.glass.theme.LiquidGlassViewInflater
import com.caltero.app.glass.view.LiquidGlassCard
import com.caltero.app.glass.view.LiquidGlassSlider
import com.caltero.app.glass.view.LiquidGlassSwitch
import com.caltero.app.glass.view.LiquidGlassToolbar

class GlassSettingsActivity : AppCompatActivity() {

    private lateinit var previewCard: LiquidGlassCard
    private lateinit var sliderIntensity: LiquidGlassSlider
    private lateinit var sliderBlur: LiquidGlassSlider
    private lateinit var switchRefraction: LiquidGlassSwitch
    private lateinit var switchTransparency: LiquidGlassSwitch
    private lateinit var switchMotion: LiquidGlassSwitch
    private lateinit var switchReadability: LiquidGlassSwitch

    override fun onCreate(savedInstanceState: Bundle?) {
        // The inflater is installed before super.onCreate so the layout inflated below can use the
        // glass view classes; the activity's inflater setup happens during super.onCreate.
        LiquidGlassViewInflater.install(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_glass_settings)

        val toolbar = findViewById<LiquidGlassToolbar>(R.id.settingsToolbar)!!
        toolbar.setNavigationOnClickListener { finish() }

        previewCard = findViewById(R.id.previewCard)!!
        sliderIntensity = findViewById(R.id.sliderIntensity)!!
        sliderBlur = findViewById(R.id.sliderBlur)!!
        switchRefraction = findViewById(R.id.switchRefraction)!!
        switchTransparency = findViewById(R.id.switchTransparency)!!
        switchMotion = findViewById(R.id.switchMotion)!!
        switchReadability = findViewById(R.id.switchReadability)!!

        // Load current global state
        sliderIntensity.value = LiquidGlassTheme.glassIntensity
        // Controls are seeded from the global theme before any listener is attached, so these
        // assignments cannot write back to the theme or trigger a preview update.
        sliderBlur.value = LiquidGlassTheme.blurAmountFactor
        switchRefraction.isChecked = LiquidGlassTheme.isRefractionEnabled
        switchTransparency.isChecked = LiquidGlassTheme.isReduceTransparency
        switchMotion.isChecked = LiquidGlassTheme.isReduceMotion
        switchReadability.isChecked = LiquidGlassTheme.isReadabilityBoost

        // Setup listeners
        sliderIntensity.setOnValueChangedListener { _, value ->
            LiquidGlassTheme.glassIntensity = value
            // Each control writes the global theme first and then refreshes the preview, so the
            // preview always reads the value just set.
            updatePreview()
        }
        sliderBlur.setOnValueChangedListener { _, value ->
            LiquidGlassTheme.blurAmountFactor = value
            updatePreview()
        }
        switchRefraction.setOnCheckedChangeListener { _, isChecked ->
            LiquidGlassTheme.isRefractionEnabled = isChecked
            updatePreview()
        }
        switchTransparency.setOnCheckedChangeListener { _, isChecked ->
            LiquidGlassTheme.isReduceTransparency = isChecked
            updatePreview()
        }
        switchMotion.setOnCheckedChangeListener { _, isChecked ->
            LiquidGlassTheme.isReduceMotion = isChecked
            updatePreview()
        }
        switchReadability.setOnCheckedChangeListener { _, isChecked ->
            LiquidGlassTheme.isReadabilityBoost = isChecked
            updatePreview()
        }
    }

    /**
     * Rebuilds the preview card config from the global theme, keeping any fields not listed here
     * from its current config.
     */
    private fun updatePreview() {
        val cfg = previewCard.getConfig()
        // Blur is 28 dp and intensity 0.7; the renderer scales both by the global blur factor and
        // intensity, so at density 2.0 and factor 0.5 the blur is 28 px. Refraction is either 0.4
        // or off.
        previewCard.setConfig(
            cfg.copy(
                blurRadius = resources.displayMetrics.density * 28f,
                refractionStrength = if (LiquidGlassTheme.isRefractionEnabled) 0.4f else 0f,
                intensity = 0.7f,
                reduceTransparency = LiquidGlassTheme.isReduceTransparency,
                reduceMotion = LiquidGlassTheme.isReduceMotion,
                readabilityBoost = LiquidGlassTheme.isReadabilityBoost
            )
        )
    }
}
