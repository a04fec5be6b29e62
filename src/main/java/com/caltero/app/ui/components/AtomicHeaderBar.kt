/*
 * Draws a right-to-left header below the status bar: a round back button at the right, a
 * right-aligned title and optional subtitle beside it, and an optional accent pill on the left.
 * onDraw recomputes backRect and actionRect from the current width and text on every pass.
 * onTouchEvent hit-tests the finger-up position against those rects, so taps resolve only after
 * the bar has been drawn at least once.
 */
package com.caltero.app.ui.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.view.MotionEvent
import android.view.View

import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.CalteroIcons
import com.caltero.app.core.Theme

class AtomicHeaderBar(
    context: Context,
    var title: String,
    var subtitle: String = "",
    var leftActionText: String = "",
    onBackClick: (() -> Unit)? = null,
    onLeftActionClick: (() -> Unit)? = null,
    onAction: (() -> Unit)? = null,
    onBack: (() -> Unit)? = null
) : View(context) {

    // onBack and onAction are the names most screens give onBackClick and onLeftActionClick; a
    // trailing lambda is the back action.
    private val onBackClick: () -> Unit = onBackClick ?: onBack ?: {}
    /**
     * Stays null when neither callback is given, which onDraw uses to hide the pill even if
     * leftActionText is set.
     */
    private val onLeftActionClick: (() -> Unit)? = onLeftActionClick ?: onAction

    /**
     * Both rects are filled in by onDraw and read by onTouchEvent; actionRect is emptied when no
     * pill is drawn so taps on the left side are ignored.
     */
    private val backRect = RectF()
    private val actionRect = RectF()

    private val titlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = AndroidUtilities.fontBold
        textSize = AndroidUtilities.dpf(16.5f)
        textAlign = Paint.Align.RIGHT
    }

    private val subPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = AndroidUtilities.fontRegular
        textSize = AndroidUtilities.dpf(11.5f)
        textAlign = Paint.Align.RIGHT
    }

    private val actionTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = AndroidUtilities.fontBold
        textSize = AndroidUtilities.dpf(13f)
        textAlign = Paint.Align.CENTER
    }

    init {
        isClickable = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Fixed height of status bar inset plus 58dp, ignoring the height spec; onDraw centres its
        // content 29dp below the status bar, half of that 58dp.
        val h = AndroidUtilities.statusBarHeight + AndroidUtilities.dp(58f)
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h)
    }

    override fun onDraw(canvas: Canvas) {
        // Draw translucent bar background
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), Theme.surfaceTranslucentPaint)
        canvas.drawLine(0f, height.toFloat(), width.toFloat(), height.toFloat(), Theme.dividerPaint)

        val cy = AndroidUtilities.statusBarHeight + AndroidUtilities.dpf(29f)

        // 1. Draw back button on the right
        val backSize = AndroidUtilities.dpf(44f)
        // 44dp square touch target, inset 12dp from the right and centred on cy; the drawn
        // circle's 20dp radius leaves a 2dp ring of extra hit area around it.
        backRect.set(width - AndroidUtilities.dpf(12f) - backSize, cy - backSize / 2f, width - AndroidUtilities.dpf(12f).toFloat(), cy + backSize / 2f)
        canvas.drawCircle(backRect.centerX(), backRect.centerY(), AndroidUtilities.dpf(20f), Theme.surfacePaint)
        canvas.drawCircle(backRect.centerX(), backRect.centerY(), AndroidUtilities.dpf(20f), Theme.borderPaint)
        CalteroIcons.drawArrow(canvas, backRect.centerX(), backRect.centerY(), AndroidUtilities.dpf(20f), Theme.colorTextPrimary, true)

        // Text spacing
        val textRightX = backRect.left - AndroidUtilities.dpf(12f)

        // 2. Title positioning (vertical offset depends on subtitle presence)
        titlePaint.color = Theme.colorTextPrimary
        // Without a subtitle the title baseline sits 6dp below cy so the single line looks
        // centred; with one, the title rises to cy - 2dp and the subtitle baseline goes to cy +
        // 16dp.
        if (subtitle.isBlank()) {
            canvas.drawText(title, textRightX, cy + AndroidUtilities.dpf(6f), titlePaint)
        } else {
            canvas.drawText(title, textRightX, cy - AndroidUtilities.dpf(2f), titlePaint)
            subPaint.color = Theme.colorTextSecondary
            canvas.drawText(subtitle, textRightX, cy + AndroidUtilities.dpf(16f), subPaint)
        }

        // 3. Action button if text and callback provided
        if (leftActionText.isNotBlank() && onLeftActionClick != null) {
            // Pill width is the text width plus 14dp padding on each side, at least 68dp: a 30dp
            // label gives 58dp, raised to 68dp, while a 60dp label gives 88dp.
            val textW = actionTextPaint.measureText(leftActionText) + AndroidUtilities.dpf(28f)
            val boxW = textW.coerceAtLeast(AndroidUtilities.dpf(68f))
            val boxH = AndroidUtilities.dpf(36f)
            actionRect.set(AndroidUtilities.dpf(14f), cy - boxH / 2f, AndroidUtilities.dpf(14f) + boxW, cy + boxH / 2f)

            canvas.drawRoundRect(actionRect, boxH / 2f, boxH / 2f, Theme.accentPaint)
            actionTextPaint.color = Color.WHITE
            canvas.drawText(leftActionText, actionRect.centerX(), actionRect.centerY() + AndroidUtilities.dpf(4.5f), actionTextPaint)
        } else {
            actionRect.setEmpty()
        }
        
        // Bottom divider line
        canvas.drawLine(0f, height - AndroidUtilities.dpf(0.8f), width.toFloat(), height - AndroidUtilities.dpf(0.8f), Theme.dividerPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            if (backRect.contains(event.x, event.y)) {
                AndroidUtilities.hapticClick(this)
                onBackClick()
                return true
            }
            if (!actionRect.isEmpty && actionRect.contains(event.x, event.y)) {
                AndroidUtilities.hapticClick(this)
                onLeftActionClick?.invoke()
                return true
            }
        }
        // Claiming ACTION_DOWN is what makes the view receive the later ACTION_UP; other events
        // fall through to View's default handling.
        return event.action == MotionEvent.ACTION_DOWN || super.onTouchEvent(event)
    }
}
