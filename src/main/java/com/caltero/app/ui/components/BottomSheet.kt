/*
 * Shows a modal list dialog pinned to the bottom of the window, drawn entirely by one custom
 * canvas view instead of child views. The init block turns the dialog window into a transparent,
 * full-width strip at the bottom and installs that view. The view sizes itself from the item
 * count, paints the rounded sheet, handle, title and rows, and maps a finger lift to a row index.
 * On a hit the dialog dismisses itself and then calls onItemClick if one was given, otherwise
 * onSelect. Measuring, drawing and hit-testing share headerH and rowH, so all three must change
 * together.
 */
package com.caltero.app.ui.components

import android.app.Dialog
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.text.TextPaint
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.Window

import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.Theme

/**
 * A styled bottom-sheet dialog with rounded-top sheet, drag handle, and item list.
 */
class BottomSheet(
    context: Context,
    private val title: String,
    private val items: List<SheetItem> = emptyList(),
    private val onSelect: (Int) -> Unit = {},
    // The name several screens give onSelect.
    private val onItemClick: ((Int) -> Unit)? = null
) : Dialog(context) {

    // isDanger and isDestructive have the same effect, and either one outranks isAccent when
    // choosing the label colour; a blank subtitle makes the label sit alone at the row's middle.
    data class SheetItem(
        val label: String,
        val subtitle: String = "",
        val isAccent: Boolean = false,
        val isDanger: Boolean = false,
        val isDestructive: Boolean = false
    )

    init {
        /**
         * Window features must be requested before setContentView is called, otherwise Android
         * throws, so this line has to stay first.
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.apply {
            // The transparent background hides the default dialog frame, so only the rounded sheet
            // drawn in onDraw is visible.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(android.view.Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        setContentView(SheetCanvasView(context))
    }

    private inner class SheetCanvasView(context: Context) : android.view.View(context) {

        private val bgRect = RectF()
        private val handleRect = RectF()

        private val titlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = AndroidUtilities.fontBold
            textSize = AndroidUtilities.dpf(15.5f)
            textAlign = Paint.Align.RIGHT
        }
        private val itemPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = AndroidUtilities.fontMedium
            textSize = AndroidUtilities.dpf(14.5f)
            textAlign = Paint.Align.RIGHT
        }
        private val subPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = AndroidUtilities.fontRegular
            textSize = AndroidUtilities.dpf(12f)
            textAlign = Paint.Align.RIGHT
        }

        private val headerH = AndroidUtilities.dp(58f)
        private val rowH = AndroidUtilities.dp(54f)
        /**
         * The navigation bar height is added so the last row is not drawn under the system bar.
         */
        private val bottomPad = AndroidUtilities.dp(24f) + AndroidUtilities.navigationBarHeight

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val w = MeasureSpec.getSize(widthMeasureSpec)
            // The height ignores heightMeasureSpec and comes only from the item count; for
            // example, three items give 58 + 3×54 + 24 = 244dp plus the navigation bar.
            setMeasuredDimension(w, headerH + items.size * rowH + bottomPad)
        }

        override fun onDraw(canvas: Canvas) {
            val r = AndroidUtilities.dpf(26f)

            // The rect extends r below the view's bottom, so the lower corners fall outside the
            // view and only the top corners appear rounded; the border is then stroked over the
            // same shape.
            bgRect.set(0f, 0f, width.toFloat(), height + r)
            canvas.drawRoundRect(bgRect, r, r, Theme.surfacePaint)
            canvas.drawRoundRect(bgRect, r, r, Theme.borderPaint)

            // Drag handle
            val hw = AndroidUtilities.dpf(38f)
            val hh = AndroidUtilities.dpf(4f)
            handleRect.set((width - hw) * 0.5f, AndroidUtilities.dpf(10f),
                (width + hw) * 0.5f, AndroidUtilities.dpf(10f) + hh)
            canvas.drawRoundRect(handleRect, hh * 0.5f, hh * 0.5f, Theme.dividerPaint)

            // Title
            titlePaint.color = Theme.colorTextPrimary
            // Right alignment makes x the text's right edge, 22dp in from the view edge, so titles
            // and rows read from the right.
            canvas.drawText(title, width - AndroidUtilities.dpf(22f), AndroidUtilities.dpf(44f), titlePaint)
            canvas.drawLine(0f, headerH.toFloat(), width.toFloat(), headerH.toFloat(), Theme.dividerPaint)

            val rightX = width - AndroidUtilities.dpf(22f)
            items.forEachIndexed { i, item ->
                val top = headerH + i * rowH
                val midY = top + rowH * 0.5f

                itemPaint.color = when {
                    item.isDanger || item.isDestructive -> Theme.colorDanger
                    item.isAccent -> Theme.colorAccent
                    else -> Theme.colorTextPrimary
                }
                if (item.subtitle.isBlank()) {
                    canvas.drawText(item.label, rightX, midY + AndroidUtilities.dpf(5f), itemPaint)
                } else {
                    // With a subtitle, the label rises 2dp above the row middle and the subtitle
                    // sits 16dp below it, which keeps the pair roughly centred.
                    canvas.drawText(item.label, rightX, midY - AndroidUtilities.dpf(2f), itemPaint)
                    subPaint.color = Theme.colorTextSecondary
                    canvas.drawText(item.subtitle, rightX, midY + AndroidUtilities.dpf(16f), subPaint)
                }

                // Dividers go only between rows, never after the last one, and are inset 20dp on
                // each side.
                if (i < items.lastIndex) {
                    canvas.drawLine(AndroidUtilities.dpf(20f), (top + rowH).toFloat(),
                        width - AndroidUtilities.dpf(20f), (top + rowH).toFloat(), Theme.dividerPaint)
                }
            }
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_UP) {
                // With rowH at 54dp, a lift at y = 140dp gives (140 − 58) / 54 ≈ 1.5, which
                // truncates to 1, the second row.
                val idx = ((event.y - headerH) / rowH).toInt()
                // A lift in the header yields a fraction between −1 and 0 that truncates to 0, so
                // the y check is needed; a lift in the bottom padding yields items.size and fails
                // the range check.
                if (event.y >= headerH && idx in items.indices) {
                    AndroidUtilities.hapticClick(this)
                    // The dialog is dismissed before the callback runs.
                    dismiss()
                    (onItemClick ?: onSelect)(idx)
                    return true
                }
            }
            // Returning true on ACTION_DOWN is what makes the view receive the later ACTION_UP; a
            // lift that hits no row is passed to the default View handling.
            return event.action == MotionEvent.ACTION_DOWN || super.onTouchEvent(event)
        }
    }
}
