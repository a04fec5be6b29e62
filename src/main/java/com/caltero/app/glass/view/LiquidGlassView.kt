package com.caltero.app.glass.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import com.caltero.app.R
import com.caltero.app.glass.core.GlassConfig
import com.caltero.app.glass.core.GlassLevel
import com.caltero.app.glass.core.GlassMaterial
import com.caltero.app.glass.core.LiquidGlassRenderer
import com.caltero.app.glass.core.SpecularHighlightController
import com.caltero.app.glass.motion.LiquidMotion

/**
 * Base view that renders a liquid glass surface behind its content. Registers with
 * [SpecularHighlightController] while attached to enable tilt-based specular, unless
 * tilt highlight is disabled or reduce motion is set.
 */
open class LiquidGlassView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    protected val renderer: LiquidGlassRenderer

    /**
     * Assigning a config pushes it to the renderer and redraws. Direct edits to renderer.config
     * bypass this field.
     */
    var config: GlassConfig = GlassConfig()
        set(value) {
            field = value
            renderer.config = value
            invalidate()
        }

    init {
        var material = GlassMaterial.REGULAR
        var level = GlassLevel.BASE
        // Fallbacks are raw pixel values, while values read from XML with getDimension are already
        // converted to pixels.
        var cornerRadius = 36f
        var blurRadius = 48f
        var refraction = 0.45f
        var dispersion = 0.3f
        var specular = 0.75f
        // A tint of 0 means fully transparent, which adds no tint.
        var tint = 0
        var rimColor = Color.argb(50, 255, 255, 255)
        var rimThickness = 3.5f
        var pressAnim = false
        var tiltHighlight = true
        var reduceTransparency = false
        var reduceMotion = false
        var readabilityBoost = true

        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.LiquidGlassView, defStyleAttr, 0)
            try {
                // A missing attribute reads as id 0 here, not as the local default's id.
                material = GlassMaterial.fromId(a.getInt(R.styleable.LiquidGlassView_glassMaterial, 0))
                level = GlassLevel.fromId(a.getInt(R.styleable.LiquidGlassView_glassLevel, 0))
                cornerRadius = a.getDimension(R.styleable.LiquidGlassView_glassCornerRadius, cornerRadius)
                blurRadius = a.getDimension(R.styleable.LiquidGlassView_glassBlurRadius, blurRadius)
                refraction = a.getFloat(R.styleable.LiquidGlassView_glassRefractionStrength, refraction)
                dispersion = a.getFloat(R.styleable.LiquidGlassView_glassDispersion, dispersion)
                specular = a.getFloat(R.styleable.LiquidGlassView_glassSpecularIntensity, specular)
                tint = a.getColor(R.styleable.LiquidGlassView_glassTintColor, 0)
                rimColor = a.getColor(R.styleable.LiquidGlassView_glassInnerGlowColor, rimColor)
                rimThickness = a.getDimension(R.styleable.LiquidGlassView_glassRimThickness, rimThickness)
                pressAnim = a.getBoolean(R.styleable.LiquidGlassView_glassEnablePressAnimation, false)
                tiltHighlight = a.getBoolean(R.styleable.LiquidGlassView_glassEnableTiltHighlight, true)
                reduceTransparency = a.getBoolean(R.styleable.LiquidGlassView_glassReduceTransparency, false)
                reduceMotion = a.getBoolean(R.styleable.LiquidGlassView_glassReduceMotion, false)
                readabilityBoost = a.getBoolean(R.styleable.LiquidGlassView_glassReadabilityBoost, true)
            } finally {
                a.recycle()
            }
        }

        val initialConfig = GlassConfig(
            material = material,
            level = level,
            cornerRadius = cornerRadius,
            blurRadius = blurRadius,
            refractionStrength = refraction,
            dispersion = dispersion,
            specularIntensity = specular,
            tintColor = tint,
            innerGlowColor = rimColor,
            rimThickness = rimThickness,
            enablePressAnimation = pressAnim,
            enableTiltHighlight = tiltHighlight,
            reduceTransparency = reduceTransparency,
            reduceMotion = reduceMotion,
            readabilityBoost = readabilityBoost,
        )
        // The config setter forwards to the renderer, so it must exist first.
        renderer = LiquidGlassRenderer(this, initialConfig)
        // Repeats the value the renderer already holds. Its purpose is to set the backing field,
        // which otherwise keeps the default GlassConfig().
        config = initialConfig

        // Press feedback is decided once, from the XML values. Later config changes neither add
        // nor remove it.
        if (pressAnim && !reduceMotion) {
            LiquidMotion.attachPressFeedback(this)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Register and unregister evaluate the same condition on the current config. The tilt and
        // reduceMotion flags must therefore not change while attached, or the two calls stop
        // pairing.
        if (config.enableTiltHighlight && !config.reduceMotion) {
            SpecularHighlightController.get(context).register()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (config.enableTiltHighlight && !config.reduceMotion) {
            SpecularHighlightController.get(context).unregister()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        renderer.onSizeChanged(w, h)
    }

    override fun onDraw(canvas: Canvas) {
        // The glass surface is drawn before super so anything the subclass draws sits on top of
        // it.
        renderer.draw(canvas)
        super.onDraw(canvas)
    }
}
