/*
 * Draws a 3×4 phone keypad on a canvas and turns taps into digit or backspace callbacks. Each
 * key's column and row are fixed in the keys list, and onDraw and hitTest compute the same
 * rectangles from identical padding, gap and key sizes, so any layout change must go into both. A
 * press stores the key under the finger in pressedIndex so it is drawn highlighted. The lift
 * hit-tests again, clears the highlight and calls onDigit with the key's first character or
 * onBackspace. Column 0 of row 3 holds no key and never registers a tap.
 */
package com.caltero.app.ui.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.TextPaint
import android.view.MotionEvent
import android.view.View

import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.Theme

/**
 * Dial keypad drawn on a canvas:
 * dark digit keys with a Latin digit and small uppercase letters beside it,
 * and a stroked backspace glyph.
 * Numeral glyphs are Latin regardless of UI language.
 */
class CustomKeypadView(
    context: Context,
    private val onDigit: (Char) -> Unit,
    private val onBackspace: () -> Unit
) : View(context) {

    /**
     * digit is the large label and its first character is what onDigit receives; letters are drawn
     * smaller beside it; isBackspace swaps the label for the stroked icon and routes taps to
     * onBackspace.
     */
    private data class KeyDef(
        val digit: String,
        val letters: String,
        val col: Int,
        val row: Int,
        val isBackspace: Boolean = false
    )

    /**
     * The "+" on the 0 key is only drawn; tapping that key still sends '0'.
     */
    private val keys = listOf(
        KeyDef("1", "", 0, 0), KeyDef("2", "ABC", 1, 0), KeyDef("3", "DEF", 2, 0),
        KeyDef("4", "GHI", 0, 1), KeyDef("5", "JKL", 1, 1), KeyDef("6", "MNO", 2, 1),
        KeyDef("7", "PQRS", 0, 2), KeyDef("8", "TUV", 1, 2), KeyDef("9", "WXYZ", 2, 2),
        KeyDef("0", "+", 1, 3), KeyDef("⌫", "", 2, 3, true)
    )

    private val keyRect = RectF()
    private val backspacePath = Path()
    /**
     * -1 means no key is highlighted; ACTION_DOWN sets this value, and both ACTION_UP and
     * ACTION_CANCEL reset it.
     */
    private var pressedIndex = -1

    private val keyPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val pressedPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val digitPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = AndroidUtilities.fontLatinMedium
        textSize = AndroidUtilities.dpf(22f)
        textAlign = Paint.Align.CENTER
    }
    private val subPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = AndroidUtilities.fontLatinMedium
        textSize = AndroidUtilities.dpf(11f)
        textAlign = Paint.Align.CENTER
    }
    private val iconStroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        strokeWidth = AndroidUtilities.dpf(1.6f)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The fixed 248dp height holds 8dp of top margin, four 48dp rows and three 10dp gaps
        // (230dp), which leaves 18dp below the last row.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(248f))
    }

    override fun onDraw(canvas: Canvas) {
        val padding = AndroidUtilities.dpf(16f)
        val gap = AndroidUtilities.dpf(10f)
        // Three keys and two gaps fill the width inside the padding; for example, 360dp gives (360
        // − 32 − 20) / 3 ≈ 102.7dp per key.
        val keyW = (width - padding * 2f - gap * 2f) / 3f
        val keyH = AndroidUtilities.dpf(48f)
        val radius = AndroidUtilities.dpf(10f)

        // Colours are read from Theme on every draw, so a theme change appears on the next
        // invalidate.
        keyPaint.color = Theme.colorSurfaceElevated
        pressedPaint.color = Theme.colorAccentPillBg
        digitPaint.color = Theme.colorTextPrimary
        subPaint.color = Theme.colorTextSecondary
        iconStroke.color = Theme.colorTextPrimary

        keys.forEachIndexed { index, key ->
            val left = padding + key.col * (keyW + gap)
            val top = AndroidUtilities.dpf(8f) + key.row * (keyH + gap)
            keyRect.set(left, top, left + keyW, top + keyH)

            val bgPaint = if (index == pressedIndex) pressedPaint else keyPaint
            canvas.drawRoundRect(keyRect, radius, radius, bgPaint)

            val cy = keyRect.centerY()
            if (key.isBackspace) {
                drawBackspaceIcon(canvas, keyRect.centerX(), cy)
            } else {
                // Digit and letters sit side by side at fixed fractions of the key width.
                val numberX = keyRect.left + keyW * 0.28f
                val subX = keyRect.left + keyW * 0.68f
                // Baseline offsets of 8dp and 4.5dp below the centre place the larger digit and
                // the smaller letters at about the same visual middle.
                canvas.drawText(key.digit, numberX, cy + AndroidUtilities.dpf(8f), digitPaint)
                if (key.letters.isNotEmpty()) {
                    canvas.drawText(key.letters, subX, cy + AndroidUtilities.dpf(4.5f), subPaint)
                }
            }
        }
    }

    private fun drawBackspaceIcon(canvas: Canvas, cx: Float, cy: Float) {
        val w = AndroidUtilities.dpf(11f)
        val h = AndroidUtilities.dpf(7.5f)
        // The path object is shared across keys and frames, so it must be cleared before each
        // rebuild.
        backspacePath.reset()
        // Backspace outline: pointed left edge, straight-edged right box.
        backspacePath.moveTo(cx - w, cy)
        // The outline's tip sits at cx − w and its slanted edges meet the top and bottom 0.45w
        // left of centre.
        backspacePath.lineTo(cx - w * 0.45f, cy - h)
        backspacePath.lineTo(cx + w, cy - h)
        backspacePath.lineTo(cx + w, cy + h)
        backspacePath.lineTo(cx - w * 0.45f, cy + h)
        backspacePath.close()
        canvas.drawPath(backspacePath, iconStroke)
        // Small x inside.
        val s = AndroidUtilities.dpf(3f)
        // The cross is shifted 2.5dp right so it sits in the rectangular body rather than the
        // pointed tip.
        val ox = cx + AndroidUtilities.dpf(2.5f)
        canvas.drawLine(ox - s, cy - s, ox + s, cy + s, iconStroke)
        canvas.drawLine(ox + s, cy - s, ox - s, cy + s, iconStroke)
    }

    /**
     * Returns the index into keys of the rectangle that contains the point, with edges inclusive;
     * points in gaps, padding or the empty cell return -1.
     */
    private fun hitTest(x: Float, y: Float): Int {
        val padding = AndroidUtilities.dpf(16f)
        val gap = AndroidUtilities.dpf(10f)
        val keyW = (width - padding * 2f - gap * 2f) / 3f
        val keyH = AndroidUtilities.dpf(48f)
        keys.forEachIndexed { index, key ->
            val left = padding + key.col * (keyW + gap)
            val top = AndroidUtilities.dpf(8f) + key.row * (keyH + gap)
            if (x >= left && x <= left + keyW && y >= top && y <= top + keyH) return index
        }
        return -1
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A press outside every key stores -1, so no key lights up.
                pressedIndex = hitTest(event.x, event.y)
                invalidate()
                return true
            }
            MotionEvent.ACTION_UP -> {
                // The key is chosen from the lift position, not from pressedIndex. Because
                // ACTION_MOVE is not handled, sliding off a key leaves it highlighted, and the
                // lift fires whichever key lies under the finger at that moment.
                val index = hitTest(event.x, event.y)
                pressedIndex = -1
                invalidate()
                if (index in keys.indices) {
                    AndroidUtilities.hapticClick(this)
                    val key = keys[index]
                    if (key.isBackspace) onBackspace() else onDigit(key.digit[0])
                }
                return true
            }
            // A cancel clears the highlight without firing any callback and then falls through to
            // the default handling.
            MotionEvent.ACTION_CANCEL -> {
                pressedIndex = -1
                invalidate()
            }
        }
        return super.onTouchEvent(event)
    }
}
