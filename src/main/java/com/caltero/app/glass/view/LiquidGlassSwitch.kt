package com.caltero.app.glass.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.caltero.app.glass.core.GlassConfig
import com.caltero.app.glass.core.GlassLevel
import com.caltero.app.glass.core.LiquidGlassRenderer

/**
 * Glass toggle: a pill-shaped glass track, tinted while on, with a round knob at its start (off)
 * or end (on). A click flips [isChecked]; every change, by click or by code, reaches the listener.
 */
class LiquidGlassSwitch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val renderer = LiquidGlassRenderer(
        this,
        GlassConfig(
            level = GlassLevel.RAISED,
            cornerRadius = 9999f,
            blurRadius = 12 * density,
            tintColor = Color.argb(20, 255, 255, 255),
        )
    )
    private val onPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(200, 13, 148, 136) }
    private val knobPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val trackRect = RectF()
    private var listener: ((View, Boolean) -> Unit)? = null

    var isChecked: Boolean = false
        set(checked) {
            if (checked == field) return
            field = checked
            invalidate()
            listener?.invoke(this, checked)
        }

    init {
        isClickable = true
    }

    fun setOnCheckedChangeListener(listener: (View, Boolean) -> Unit) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            resolveSize((52 * density).toInt(), widthMeasureSpec),
            resolveSize((32 * density).toInt(), heightMeasureSpec),
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        renderer.onSizeChanged(w, h)
    }

    override fun performClick(): Boolean {
        isChecked = !isChecked
        return super.performClick()
    }

    override fun onDraw(canvas: Canvas) {
        renderer.draw(canvas)
        val radius = height / 2f
        if (isChecked) {
            trackRect.set(0f, 0f, width.toFloat(), height.toFloat())
            canvas.drawRoundRect(trackRect, radius, radius, onPaint)
        }
        val knobX = if (isChecked) width - radius else radius
        canvas.drawCircle(knobX, radius, radius * 0.8f, knobPaint)
    }
}
