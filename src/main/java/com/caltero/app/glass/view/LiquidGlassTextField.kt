package com.caltero.app.glass.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.caltero.app.glass.contrast.LegibilityEngine
import com.caltero.app.glass.core.GlassConfig
import com.caltero.app.glass.core.GlassLevel
import com.caltero.app.glass.core.GlassMaterial
import com.caltero.app.glass.core.LiquidGlassRenderer

/**
 * Liquid glass styled text input. On focus the glass surface gets a stronger specular
 * highlight and a tinted rim glow; input uses primary text color for readability.
 */
class LiquidGlassTextField @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle,
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /**
     * Rim shown while unfocused. The focus listener restores it on blur, so it must stay equal to
     * the innerGlowColor passed to the initial config.
     */
    private val defaultRimColor = Color.argb(60, 255, 255, 255)
    /**
     * Alpha 160 of 255, which is stronger than the 60 used for the resting rim.
     */
    private val focusGlowColor = Color.argb(160, 13, 148, 136)

    private val renderer: LiquidGlassRenderer
    var glowOnFocus: Boolean = true

    init {
        // Removes the theme's EditText background so the only surface behind the text is the one
        // the renderer draws.
        setBackground(null)
        // Sizes are in dp, scaled to pixels. For example, at density 2.0 this is 96 px high with
        // 32 px horizontal and 24 px vertical padding.
        minHeight = (48 * resources.displayMetrics.density).toInt()
        val padding = (16 * resources.displayMetrics.density).toInt()
        val paddingV = (12 * resources.displayMetrics.density).toInt()
        setPadding(padding, paddingV, padding, paddingV)

        var cornerRadius = 16 * resources.displayMetrics.density
        var tintColor = Color.argb(20, 255, 255, 255)

        if (attrs != null) {
            val ta = context.obtainStyledAttributes(
                attrs,
                com.caltero.app.R.styleable.LiquidGlassTextField,
                defStyleAttr,
                0,
            )
            try {
                cornerRadius = ta.getDimension(
                    com.caltero.app.R.styleable.LiquidGlassTextField_glassCornerRadius,
                    cornerRadius,
                )
                tintColor = ta.getColor(
                    com.caltero.app.R.styleable.LiquidGlassTextField_glassTintColor,
                    tintColor,
                )
                // The default here is a literal true rather than the property's current value.
                // Both are true now, but they must be changed together.
                glowOnFocus = ta.getBoolean(
                    com.caltero.app.R.styleable.LiquidGlassTextField_glowOnFocus,
                    true,
                )
            } finally {
                // TypedArray must be recycled even if a lookup throws, hence the finally.
                ta.recycle()
            }
        }

        val config = GlassConfig(
            material = GlassMaterial.REGULAR,
            level = GlassLevel.RAISED,
            cornerRadius = cornerRadius,
            blurRadius = 20 * resources.displayMetrics.density,
            refractionStrength = 0.08f,
            dispersion = 0f,
            specularIntensity = 0.65f,
            tintColor = tintColor,
            innerGlowColor = defaultRimColor,
        )
        renderer = LiquidGlassRenderer(this, config)

        setTextColor(LegibilityEngine.TEXT_PRIMARY_DARK)
        setHintTextColor(Color.argb(140, 200, 210, 225))

        // This replaces any focus listener set earlier. A listener assigned later by a caller
        // replaces this one and drops the focus glow.
        onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
            if (glowOnFocus) {
                // The 0.95 and 0.65 values must stay in step with specularIntensity in the initial
                // config, or the first blur will not return to the starting look.
                renderer.config = renderer.config.copy(
                    specularIntensity = if (hasFocus) 0.95f else 0.65f,
                    innerGlowColor = if (hasFocus) focusGlowColor else defaultRimColor,
                )
                // The config change alone does not trigger a redraw.
                invalidate()
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        renderer.onSizeChanged(w, h)
    }

    override fun onDraw(canvas: Canvas) {
        // The glass is drawn before super so the text, hint and cursor paint on top of it.
        renderer.draw(canvas)
        super.onDraw(canvas)
    }
}
