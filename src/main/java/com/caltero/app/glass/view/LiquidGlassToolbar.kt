package com.caltero.app.glass.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.caltero.app.glass.core.GlassConfig
import com.caltero.app.glass.core.GlassLevel
import com.caltero.app.glass.core.GlassMaterial
import com.caltero.app.glass.core.LiquidGlassRenderer
import com.caltero.app.glass.core.SpecularHighlightController

/**
 * Glass navigation bar. Blur + refraction + specular; the glass effect intensifies as
 * attached content scrolls, using scroll position to animate blur/refraction.
 */
class LiquidGlassToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.toolbarStyle,
) : Toolbar(context, attrs, defStyleAttr) {

    private val renderer: LiquidGlassRenderer
    private val baseBlur: Float

    var scrollCollapseEnabled: Boolean = true
    /**
     * Upper blur bound in pixels (48 dp) that scroll progress interpolates toward from baseBlur.
     */
    var maxBlurOnScroll: Float = 48 * resources.displayMetrics.density

    init {
        setBackground(null)
        var material = GlassMaterial.REGULAR
        var level = GlassLevel.FLOATING
        // Fixed at construction. It is the blur at zero scroll and the lower end of the
        // interpolation.
        baseBlur = 24 * resources.displayMetrics.density
        var tint = Color.argb(20, 255, 255, 255)

        if (attrs != null) {
            val ta = context.obtainStyledAttributes(
                attrs,
                com.caltero.app.R.styleable.LiquidGlassToolbar,
                defStyleAttr,
                0,
            )
            try {
                // Ids read from XML fall back to the code defaults above when the attribute is
                // absent.
                material = GlassMaterial.fromId(
                    ta.getInt(com.caltero.app.R.styleable.LiquidGlassToolbar_glassMaterial, material.id),
                )
                level = GlassLevel.fromId(
                    ta.getInt(com.caltero.app.R.styleable.LiquidGlassToolbar_glassLevel, level.id),
                )
                scrollCollapseEnabled = ta.getBoolean(
                    com.caltero.app.R.styleable.LiquidGlassToolbar_scrollCollapseEnabled,
                    true,
                )
                maxBlurOnScroll = ta.getDimension(
                    com.caltero.app.R.styleable.LiquidGlassToolbar_maxBlurOnScroll,
                    maxBlurOnScroll,
                )
                tint = ta.getColor(com.caltero.app.R.styleable.LiquidGlassToolbar_glassTintColor, tint)
            } finally {
                ta.recycle()
            }
        }

        // A cornerRadius of 0 keeps the bar edges square. The blur and refraction values set here
        // are what scroll progress 0 reproduces.
        val config = GlassConfig(
            material = material,
            level = level,
            cornerRadius = 0f,
            blurRadius = baseBlur,
            refractionStrength = 0.3f,
            specularIntensity = 0.5f,
            tintColor = tint,
        )
        renderer = LiquidGlassRenderer(this, config)
    }

    /**
     * Call when attaching to a [NestedScrollView] to make the toolbar glass react to scroll.
     */
    fun attachToScrollView(scrollView: androidx.core.widget.NestedScrollView) {
        // This sets the scroll view's single change listener, replacing any listener it already
        // had.
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            val progress = (scrollY / 300f).coerceIn(0f, 1f)
            renderer.config = renderer.config.copy(
                blurRadius = baseBlur + (maxBlurOnScroll - baseBlur) * progress,
                refractionStrength = 0.3f + 0.2f * progress,
            )
            invalidate()
        })
    }

    /**
     * Call when attaching to a [RecyclerView] to make the toolbar glass react to list scroll.
     * Accumulates dy and uses it as scroll progress (clamped) to increase blur/refraction.
     */
    fun attachToRecyclerView(recyclerView: androidx.recyclerview.widget.RecyclerView) {
        // The offset is local to this attach call and starts at 0, whatever the list's current
        // position. Each call adds its own listener with its own counter.
        var totalScrolledY = 0
        recyclerView.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                // Summed dy values can overshoot below zero when scrolling back up, so the sum is
                // floored at 0 to keep progress from lagging after a return to the top.
                totalScrolledY = (totalScrolledY + dy).coerceAtLeast(0)
                // This uses the same 300 px ramp as attachToScrollView, so both sources produce
                // identical glass at equal offsets.
                val progress = (totalScrolledY / 300f).coerceIn(0f, 1f)
                renderer.config = renderer.config.copy(
                    blurRadius = baseBlur + (maxBlurOnScroll - baseBlur) * progress,
                    refractionStrength = 0.3f + 0.2f * progress,
                )
                invalidate()
            }
        })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration always pairs with the unregister in onDetachedFromWindow, one call per
        // attach.
        SpecularHighlightController.get(context).register()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SpecularHighlightController.get(context).unregister()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        renderer.onSizeChanged(w, h)
    }

    override fun onDraw(canvas: Canvas) {
        // Glass first, then the toolbar's own drawing over it.
        renderer.draw(canvas)
        super.onDraw(canvas)
    }
}
