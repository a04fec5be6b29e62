package com.caltero.app.glass.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.FrameLayout
import com.caltero.app.glass.core.GlassConfig
import com.caltero.app.glass.core.LiquidGlassRenderer
import com.caltero.app.glass.core.SpecularHighlightController

/**
 * Container that renders a liquid glass surface behind its children. Like [LiquidGlassView], it
 * registers with [SpecularHighlightController] while attached unless tilt highlight is off or
 * reduce motion is set.
 */
open class LiquidGlassLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val renderer = LiquidGlassRenderer(this)
    private var tiltRegistered = false

    init {
        // A ViewGroup skips onDraw by default; the glass is drawn there.
        setWillNotDraw(false)
    }

    fun getConfig(): GlassConfig = renderer.config

    fun setConfig(config: GlassConfig) {
        renderer.config = config
        trackTilt(isAttachedToWindow)
        invalidate()
    }

    /** Holds one sensor registration while attached with tilt highlight on and reduce motion off. */
    private fun trackTilt(attached: Boolean) {
        val wanted = attached && renderer.config.enableTiltHighlight && !renderer.config.reduceMotion
        if (wanted == tiltRegistered) return
        tiltRegistered = wanted
        val controller = SpecularHighlightController.get(context)
        if (wanted) controller.register() else controller.unregister()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        trackTilt(true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        trackTilt(false)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        renderer.onSizeChanged(w, h)
    }

    override fun onDraw(canvas: Canvas) {
        // Glass first; the children draw over it in dispatchDraw.
        renderer.draw(canvas)
        super.onDraw(canvas)
    }
}
