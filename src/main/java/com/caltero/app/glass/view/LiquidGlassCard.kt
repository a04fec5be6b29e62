package com.caltero.app.glass.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

import com.caltero.app.R
import com.caltero.app.glass.core.GlassConfig
import com.caltero.app.glass.core.GlassLevel
import com.caltero.app.glass.core.GlassMaterial
import com.caltero.app.glass.motion.LiquidMotion

/**
 * LiquidGlassCard
 *
 * Wraps content cards in a glass container with REGULAR material,
 * tuned for text readability.
 *
 * Lightweight variant — no press animation by default.
 *
 * Usage:
 *   <com.caltero.app.glass.view.LiquidGlassCard
 *       android:layout_width="match_parent"
 *       android:layout_height="wrap_content">
 *       ... card content ...
 *   </com.caltero.app.glass.view.LiquidGlassCard>
 */
open class LiquidGlassCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LiquidGlassLayout(context, attrs, defStyleAttr) {

    /**
     * Defaults apply to every card; XML attributes then override individual fields.
     */
    init {
        var config = GlassConfig(
            material = GlassMaterial.REGULAR,
            level = GlassLevel.RAISED,
            cornerRadius = 24 * resources.displayMetrics.density,
            blurRadius = 28 * resources.displayMetrics.density,
            refractionStrength = 0.40f,
            specularIntensity = 0.70f,
            tintColor = Color.argb(18, 255, 255, 255),
            enableSpecular = true,
            enablePressAnimation = false
        )

        // Material and level are not read from attributes, so a card always stays REGULAR at
        // RAISED.
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(
                attrs, R.styleable.LiquidGlassCard, defStyleAttr, 0
            )
            try {
                val radius = ta.getDimension(
                    R.styleable.LiquidGlassCard_glassCornerRadius, config.cornerRadius
                )
                val blur = ta.getDimension(
                    R.styleable.LiquidGlassCard_glassBlurRadius, config.blurRadius
                )
                val refraction = ta.getFloat(
                    R.styleable.LiquidGlassCard_glassRefractionStrength, config.refractionStrength
                )
                val specular = ta.getFloat(
                    R.styleable.LiquidGlassCard_glassSpecularIntensity, config.specularIntensity
                )
                val tint = ta.getColor(
                    R.styleable.LiquidGlassCard_glassTintColor, config.tintColor
                )
                // The default comes from config, so press feedback stays off unless the attribute
                // turns it on.
                val press = ta.getBoolean(
                    R.styleable.LiquidGlassCard_glassEnablePressAnimation, config.enablePressAnimation
                )
                config = config.copy(
                    cornerRadius = radius,
                    blurRadius = blur,
                    refractionStrength = refraction,
                    specularIntensity = specular,
                    tintColor = tint,
                    enablePressAnimation = press
                )
            } finally { ta.recycle() }
        }

        // The readability adjustment is applied to the final merged config, after attribute
        // overrides.
        setConfig(config.forTextReadability())

        // Checks the unadjusted config, so forTextReadability cannot toggle press feedback here.
        if (config.enablePressAnimation) {
            LiquidMotion.attachPressFeedback(this, 1.04f)
        }
    }
}
