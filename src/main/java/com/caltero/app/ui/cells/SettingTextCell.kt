/*
 * Draws a fixed-height settings row right to left. The title is right-aligned at the right
 * padding. The left side shows either a pill toggle switch, or a chevron with optional value text.
 * An inset divider can run along the bottom. bind replaces every display field and requests a
 * redraw, and onDraw only reads those fields, so a row reused for another setting keeps nothing
 * from its previous binding. There is no touch handling, so checked state changes only through
 * bind.
 */
package com.caltero.app.ui.cells

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.view.View

import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.CalteroIcons
import com.caltero.app.core.Theme

class SettingTextCell(context: Context) : View(context) {

    private var title = ""
    private var value = ""
    private var isToggle = false
    private var isChecked = false
    private var isDanger = false
    private var isAccent = false
    private var showDivider = true

    /**
     * Reused on every draw of the toggle track so onDraw allocates nothing.
     */
    private val trackRect = RectF()

    /**
     * With RIGHT alignment the x passed to drawText is where the text ends, so the title's right
     * edge sits at rightX.
     */
    private val titlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = AndroidUtilities.fontMedium
        textSize = AndroidUtilities.dpf(14.5f)
        textAlign = Paint.Align.RIGHT
    }
    private val valuePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = AndroidUtilities.fontRegular
        textSize = AndroidUtilities.dpf(13f)
        textAlign = Paint.Align.LEFT
    }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    /**
     * Every flag has a default, so omitting one resets it rather than keeping the old value; only
     * invalidate is needed because the height never changes.
     */
    fun bind(
        title: String,
        value: String = "",
        isToggle: Boolean = false,
        isChecked: Boolean = false,
        isDanger: Boolean = false,
        isAccent: Boolean = false,
        showDivider: Boolean = true
    ) {
        this.title = title
        this.value = value
        this.isToggle = isToggle
        this.isChecked = isChecked
        this.isDanger = isDanger
        this.isAccent = isAccent
        this.showDivider = showDivider
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is always 56dp whatever the spec mode; width is taken straight from the spec
        // size.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(56f))
    }

    override fun onDraw(canvas: Canvas) {
        val cy = height * 0.5f
        val px = AndroidUtilities.dpf(20f)
        val rightX = width - px

        // Title text
        titlePaint.color = when {
            isDanger -> Theme.colorDanger
            isAccent -> Theme.colorAccent
            else -> Theme.colorTextPrimary
        }
        // The 5dp baseline shift below the centre line roughly centres the 14.5dp title
        // vertically.
        canvas.drawText(title, rightX, cy + AndroidUtilities.dpf(5f), titlePaint)

        // In toggle mode the value text and chevron are not drawn, even if a value was bound.
        if (isToggle) {
            val trackW = AndroidUtilities.dpf(44f)
            val trackH = AndroidUtilities.dpf(24f)
            val trackL = px
            // A 44x24dp track starting at the left padding, vertically centred, with a corner
            // radius of half its height so the ends are round.
            trackRect.set(trackL, cy - trackH * 0.5f, trackL + trackW, cy + trackH * 0.5f)
            canvas.drawRoundRect(trackRect, trackH * 0.5f, trackH * 0.5f,
                if (isChecked) Theme.accentPaint else Theme.surfaceElevatedPaint
            )
            val thumbR = AndroidUtilities.dpf(9f)
            // The thumb centre sits 12dp in from the track end; with a 9dp radius this leaves a
            // 3dp gap. For example, with the track at 20–64dp the thumb spans 23–41dp unchecked
            // and 43–61dp checked.
            val thumbCx = if (isChecked)
                trackRect.right - AndroidUtilities.dpf(12f)
            else
                trackRect.left + AndroidUtilities.dpf(12f)
            canvas.drawCircle(thumbCx, cy, thumbR, thumbPaint)
        } else {
            // Chevron < on the left
            CalteroIcons.drawChevronLeft(
                canvas,
                px + AndroidUtilities.dpf(5f), cy,
                AndroidUtilities.dpf(18f),
                Theme.colorTextMuted
            )
            // Value text
            if (value.isNotBlank()) {
                // Accent recolours the value too, but danger does not.
                valuePaint.color = if (isAccent) Theme.colorAccent else Theme.colorTextSecondary
                // Left-aligned from 20dp inside the padding, so the value grows rightward toward
                // the title; neither text is measured or truncated.
                canvas.drawText(value, px + AndroidUtilities.dpf(20f), cy + AndroidUtilities.dpf(4.5f), valuePaint)
            }
        }

        // Inset 20dp on both sides and drawn 0.8dp above the bottom edge.
        if (showDivider) {
            canvas.drawLine(
                AndroidUtilities.dpf(20f), height - AndroidUtilities.dpf(0.8f),
                width - AndroidUtilities.dpf(20f), height - AndroidUtilities.dpf(0.8f),
                Theme.dividerPaint
            )
        }
    }
}
