/*
 * Draws a full-width, 50dp-tall capsule button in one of four fills, with a centred label and an
 * optional plus and/or bag icon after it. onClick is called when a touch is lifted. onDraw picks
 * the fill from style, and the gradient shader is rebuilt only when the width changes. style,
 * showPlus and showBag are plain vars, so a caller changing them must invalidate(); label redraws
 * itself.
 */
package com.caltero.app.ui.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.text.TextPaint
import android.view.MotionEvent
import android.view.View
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.CalteroIcons
import com.caltero.app.core.Theme

/**
 * The label property is set from text, which defaults to label, so when both arguments are passed,
 * text wins.
 */
class PillActionButton(
    context: Context,
    label: String = "",
    var style: Style = Style.ACCENT,
    var showPlus: Boolean = false,
    var showBag: Boolean = false,
    text: String = label,
    private val onClick: () -> Unit
) : View(context) {

    /** Most screens pass the label as text; a new label is drawn at once. */
    var label: String = text
        set(value) { field = value; invalidate() }

    enum class Style {
        ACCENT, GRADIENT, SURFACE, DANGER
    }

    private val rect = RectF()
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = AndroidUtilities.fontBold
        textSize = AndroidUtilities.dpf(14.5f)
        textAlign = Paint.Align.CENTER
    }
    private val gradPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Starting at -1 forces the shader to be built on the first GRADIENT draw.
     */
    private var lastW = -1

    init {
        isClickable = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(w, AndroidUtilities.dp(50f))
    }

    override fun onDraw(canvas: Canvas) {
        val margin = AndroidUtilities.dpf(2f)
        rect.set(margin, margin, width - margin, height - margin)
        // With the 2dp margin on a 50dp view, the rect is 46dp tall and r is 23dp, giving round
        // ends.
        val r = rect.height() * 0.5f

        when (style) {
            Style.ACCENT -> canvas.drawRoundRect(rect, r, r, Theme.accentPaint)
            Style.DANGER -> canvas.drawRoundRect(rect, r, r, Theme.dangerPaint)
            Style.SURFACE -> {
                canvas.drawRoundRect(rect, r, r, Theme.surfacePaint)
                canvas.drawRoundRect(rect, r, r, Theme.borderPaint)
            }
            Style.GRADIENT -> {
                if (lastW != width) {
                    lastW = width
                    // The gradient runs horizontally across the whole view width and clamps at the
                    // ends.
                    gradPaint.shader = LinearGradient(
                        0f, 0f, width.toFloat(), 0f,
                        Theme.colorAccentLight, Theme.colorAccentDeep, Shader.TileMode.CLAMP
                    )
                }
                canvas.drawRoundRect(rect, r, r, gradPaint)
            }
        }

        textPaint.color = if (style == Style.SURFACE) Theme.colorTextPrimary else Color.WHITE
        val measured = textPaint.measureText(label)
        val hasIcon = showPlus || showBag
        // With an icon, the label shifts 12dp left to make room on its right.
        val offset = if (hasIcon) AndroidUtilities.dpf(12f) else 0f
        val baseX = rect.centerX() - offset
        canvas.drawText(label, baseX, rect.centerY() + AndroidUtilities.dpf(5.5f), textPaint)

        if (hasIcon) {
            // The icon centre is 16dp past the label's right end; a 60dp label centred at W/2 -
            // 12dp ends at W/2 + 18dp, putting the icon at W/2 + 34dp. Both icons use the same
            // point when both flags are set.
            val iconX = baseX + measured * 0.5f + AndroidUtilities.dpf(16f)
            val iconColor = textPaint.color
            if (showPlus) {
                CalteroIcons.drawPlus(canvas, iconX, rect.centerY(), AndroidUtilities.dpf(18f), iconColor)
            }
            if (showBag) {
                CalteroIcons.drawBag(canvas, iconX, rect.centerY(), AndroidUtilities.dpf(19f), iconColor)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            // performClick also runs a listener set with setOnClickListener.
            AndroidUtilities.hapticClick(this); onClick(); performClick(); return true
        }
        // Returning true for ACTION_DOWN keeps the gesture's ACTION_UP coming here; other actions
        // go to View's default handling.
        return event.action == MotionEvent.ACTION_DOWN || super.onTouchEvent(event)
    }
}
