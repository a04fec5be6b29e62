/*
 * Wraps an EditText in a FrameLayout that paints its own rounded, bordered background and an
 * optional caption above it. The multiline/isMultiline and numeric/isNumeric pairs are OR'd, so
 * either name turns the mode on. labelHeight shifts both the drawn box and the EditText's top
 * margin by the same amount, which keeps the text inside the box.
 */
package com.caltero.app.ui.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout

import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.Theme

class AtomicInputBox(
    context: Context,
    hint: String = "",
    initialValue: String = "",
    multiline: Boolean = false,
    numeric: Boolean = false,
    isMultiline: Boolean = false,
    isNumeric: Boolean = false,
    private val label: String = ""
) : FrameLayout(context) {

    val editText: EditText
    private val rect = RectF()
    // A label is a caption line above the box; the hint then shows inside it, e.g. an example value.
    private val labelHeight = if (label.isBlank()) 0 else AndroidUtilities.dp(24f)
    private val labelPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = AndroidUtilities.fontMedium
        textSize = AndroidUtilities.dpf(12.5f)
        textAlign = Paint.Align.RIGHT
    }

    init {
        editText = EditText(context).apply {
            this.hint = hint
            setText(initialValue)
            // Removing the EditText's own background lets the rounded box drawn by onDraw show
            // through as its only frame.
            background = null
            typeface = AndroidUtilities.fontRegular
            textSize = 14.5f
            // Multiline fields pin text to the top so extra lines grow downward; single-line
            // fields centre it vertically.
            gravity = Gravity.RIGHT or if (multiline || isMultiline) Gravity.TOP else Gravity.CENTER_VERTICAL
            textDirection = View.TEXT_DIRECTION_RTL
            if (multiline || isMultiline) {
                setSingleLine(false)
                setMinLines(3)
                setMaxLines(5)
            } else {
                setSingleLine(true)
            }
            if (numeric || isNumeric) {
                inputType = android.text.InputType.TYPE_CLASS_NUMBER
            }
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(12f), AndroidUtilities.dp(16f), AndroidUtilities.dp(12f))
        }
        applyColors()

        // ViewGroups skip onDraw by default; without this the box and label would not be painted.
        setWillNotDraw(false)

        // Align dimensions
        val height = if (multiline || isMultiline) AndroidUtilities.dp(116f) else AndroidUtilities.dp(52f)
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, height).apply { topMargin = labelHeight })
    }

    /**
     * Call again after a theme change: the text colours are set on the EditText only here, and
     * invalidate redraws the box with the current Theme paints.
     */
    fun applyColors() {
        editText.setTextColor(Theme.colorTextPrimary)
        editText.setHintTextColor(Theme.colorTextMuted)
        invalidate()
    }

    fun getTextValue(): String {
        return editText.text?.toString()?.trim() ?: ""
    }

    override fun onDraw(canvas: Canvas) {
        val stroke = AndroidUtilities.dpf(1f)
        // Inset by 1dp so the border stroke is not clipped at the view edges; the top starts below
        // the label band.
        rect.set(stroke, labelHeight + stroke, width - stroke, height - stroke)
        if (labelHeight > 0) {
            labelPaint.color = Theme.colorTextSecondary
            canvas.drawText(label, width - AndroidUtilities.dpf(8f), AndroidUtilities.dpf(16f), labelPaint)
        }
        canvas.drawRoundRect(rect, AndroidUtilities.dpf(16f), AndroidUtilities.dpf(16f), Theme.surfacePaint)
        canvas.drawRoundRect(rect, AndroidUtilities.dpf(16f), AndroidUtilities.dpf(16f), Theme.borderPaint)
    }
}
