package com.caltero.app.glass.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton

import com.caltero.app.R
import com.caltero.app.glass.contrast.LegibilityEngine
import com.caltero.app.glass.core.GlassConfig
import com.caltero.app.glass.core.GlassLevel
import com.caltero.app.glass.core.GlassMaterial
import com.caltero.app.glass.core.LiquidGlassRenderer
import com.caltero.app.glass.core.SpecularHighlightController
import com.caltero.app.glass.motion.LiquidMotion

/**
 * LiquidGlassButton
 *
 * Wraps AppCompatButton with the full LiquidGlassRenderer pipeline.
 *
 * Key behaviors:
 *   • Uses GlassLevel.FLOATING by default; variants override level and material
 *   • Press animation: scale(1.08x) by default, configurable via pressScaleFactor
 *   • setTextColor always overridden to high-contrast — never uses
 *     background-matched text that would disappear on glass
 *
 * Usage:
 *   <com.caltero.app.glass.view.LiquidGlassButton
 *       android:text="Scan"
 *       android:layout_width="wrap_content"
 *       android:layout_height="48dp"
 *       app:buttonVariant="filled"
 *       app:pressScaleFactor="1.08" />
 */
open class LiquidGlassButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr) {

    /**
     * Each id is what the buttonVariant attribute yields as an integer; fromId falls back to
     * FILLED for any id not listed here, so an unknown attribute value never throws.
     */
    enum class ButtonVariant(val id: Int) {
        FILLED(0), TONAL(1), OUTLINED(2),
        TEXT(3), ICON(4), FAB(5), SEGMENTED(6);
        companion object {
            fun fromId(id: Int) = values().firstOrNull { it.id == id } ?: FILLED
        }
    }

    private val renderer: LiquidGlassRenderer

    var variant: ButtonVariant = ButtonVariant.FILLED
    var pressScale: Float = 1.08f

    /**
     * Order matters: attributes are read first, then variant overrides replace level, material,
     * tint or radius, so a variant wins over explicit glass attributes for the fields it sets.
     */
    init {
        // Enforce a 48dp minimum touch target
        val minDp = 48f
        // Converts 48dp to pixels; at density 2.75 this is 132px. toInt truncates, so fractional
        // results round down.
        setMinHeight((minDp * resources.displayMetrics.density).toInt())
        setMinWidth((minDp * resources.displayMetrics.density).toInt())
        // Remove any native background to avoid double-render artifacts
        background = null

        // Defaults, optionally overridden by attributes
        var config = GlassConfig(
            material = GlassMaterial.TINTED,
            level = GlassLevel.FLOATING,
            cornerRadius = 9999f,
            tintColor = Color.argb(45, 13, 148, 136), // teal tint
            refractionStrength = 0.55f,
            specularIntensity = 0.85f,
            enablePressAnimation = true
        )

        // Without attrs (programmatic construction) the TINTED/FLOATING defaults and pressScale
        // 1.08 stand unchanged.
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(
                attrs, R.styleable.LiquidGlassButton, defStyleAttr, 0
            )
            try {
                variant = ButtonVariant.fromId(
                    ta.getInt(R.styleable.LiquidGlassButton_buttonVariant, 0)
                )
                pressScale = ta.getFloat(
                    R.styleable.LiquidGlassButton_pressScaleFactor, 1.08f
                )

                val matId = ta.getInt(
                    R.styleable.LiquidGlassButton_glassMaterial, config.material.id
                )
                val levelId = ta.getInt(
                    R.styleable.LiquidGlassButton_glassLevel, config.level.id
                )
                // The default is 9999 raw pixels rather than a dimension, which exceeds any button
                // half-height and so yields a fully rounded pill shape.
                val radius = ta.getDimension(
                    R.styleable.LiquidGlassButton_glassCornerRadius, 9999f
                )
                val refraction = ta.getFloat(
                    R.styleable.LiquidGlassButton_glassRefractionStrength, config.refractionStrength
                )
                val specular = ta.getFloat(
                    R.styleable.LiquidGlassButton_glassSpecularIntensity, config.specularIntensity
                )
                val tint = ta.getColor(
                    R.styleable.LiquidGlassButton_glassTintColor, config.tintColor
                )
                val enablePress = ta.getBoolean(
                    R.styleable.LiquidGlassButton_glassEnablePressAnimation, true
                )

                // Only the fields read above are replaced; every other GlassConfig field keeps its
                // default from the initial construction.
                config = config.copy(
                    material = GlassMaterial.fromId(matId),
                    level = GlassLevel.fromId(levelId),
                    cornerRadius = radius,
                    refractionStrength = refraction,
                    specularIntensity = specular,
                    tintColor = tint,
                    enablePressAnimation = enablePress
                )
            } finally {
                // Recycled in finally so the TypedArray is released even when a lookup throws.
                ta.recycle()
            }
        }

        // Apply variant-specific config overrides
        config = when (variant) {
            ButtonVariant.OUTLINED -> config.copy(
                level = GlassLevel.BASE,
                material = GlassMaterial.CLEAR,
                tintColor = Color.TRANSPARENT
            )
            ButtonVariant.TONAL -> config.copy(
                level = GlassLevel.RAISED,
                material = GlassMaterial.REGULAR,
                tintColor = Color.argb(25, 255, 255, 255)
            )
            // TEXT keeps the renderer configured, but onDraw skips it entirely for this variant.
            ButtonVariant.TEXT -> config.copy(
                material = GlassMaterial.CLEAR,
                specularIntensity = 0f,
                refractionStrength = 0f,
                tintColor = Color.TRANSPARENT
            )
            ButtonVariant.FAB -> config.copy(
                level = GlassLevel.OVERLAY,
                cornerRadius = 9999f
            )
            // 16dp in pixels; at density 3.0 this is 48f.
            ButtonVariant.SEGMENTED -> config.copy(
                level = GlassLevel.RAISED,
                cornerRadius = 16 * resources.displayMetrics.density
            )
            else -> config
        }

        // Built after the final config is known; renderer is a val, so later changes to variant do
        // not reconfigure it.
        renderer = LiquidGlassRenderer(this, config)

        // Attach press motion
        if (config.enablePressAnimation) {
            // Uses pressScale as read from attributes; later assignments to pressScale do not
            // reach the attached feedback.
            LiquidMotion.attachPressFeedback(this, pressScale)
        }

        // Always force high contrast text — background is variable
        setTextColor(LegibilityEngine.TEXT_PRIMARY_DARK)
    }

    /**
     * Every attach registers once and every detach unregisters once, keeping the shared
     * controller's calls paired per view.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        SpecularHighlightController.get(context).register()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SpecularHighlightController.get(context).unregister()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Keeps the renderer's geometry in step with the view's current size before the next draw.
        renderer.onSizeChanged(w, h)
    }

    override fun onDraw(canvas: android.graphics.Canvas) {
        // Glass is drawn first so the button's text and compound drawables paint on top of it.
        if (variant != ButtonVariant.TEXT) {
            renderer.draw(canvas)
        }
        super.onDraw(canvas)
    }
}
