package com.caltero.app.glass.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.caltero.app.glass.core.GlassConfig
import com.caltero.app.glass.core.GlassLevel
import com.caltero.app.glass.core.LiquidGlassRenderer

/**
 * Glass slider: a pill-shaped glass track, filled up to a round thumb. Dragging sets [value] in
 * 0..1; every change of [value], by touch or by code, reaches the listener.
 */
class LiquidGlassSlider @JvmOverloads constructor(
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
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(200, 13, 148, 136) }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val fillRect = RectF()
    private var listener: ((View, Float) -> Unit)? = null

    var value: Float = 0.5f
        set(v) {
            val clamped = v.coerceIn(0f, 1f)
            if (clamped == field) return
            field = clamped
            invalidate()
            listener?.invoke(this, clamped)
        }

    init {
        isClickable = true
    }

    fun setOnValueChangedListener(listener: (View, Float) -> Unit) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            resolveSize((160 * density).toInt(), widthMeasureSpec),
            resolveSize((32 * density).toInt(), heightMeasureSpec),
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        renderer.onSizeChanged(w, h)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        val radius = height / 2f
        // The thumb centre runs from one radius inside the left edge to one inside the right.
        value = (event.x - radius) / (width - 2 * radius).coerceAtLeast(1f)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> parent?.requestDisallowInterceptTouchEvent(true)
            MotionEvent.ACTION_UP -> performClick()
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    override fun onDraw(canvas: Canvas) {
        renderer.draw(canvas)
        val radius = height / 2f
        val thumbX = radius + (width - 2 * radius) * value
        fillRect.set(0f, 0f, thumbX + radius, height.toFloat())
        canvas.drawRoundRect(fillRect, radius, radius, fillPaint)
        canvas.drawCircle(thumbX, radius, radius * 0.8f, thumbPaint)
    }
}
