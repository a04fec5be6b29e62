/*
 * Draws one accent-coloured title, fixed at construction, right-aligned in a full-width, 34dp-tall
 * view.
 */
package com.caltero.app.ui.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import android.view.View
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.Theme

class SectionHeaderView(context: Context, private val title: String) : View(context) {
    private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = AndroidUtilities.fontBold
        textSize = AndroidUtilities.dpf(13f)
        textAlign = Paint.Align.RIGHT
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(w, AndroidUtilities.dp(34f))
    }

    override fun onDraw(canvas: Canvas) {
        paint.color = Theme.colorAccent
        // The right end of the text sits 20dp from the right edge, with its baseline 8dp above the
        // bottom; the text is not wrapped or shortened.
        canvas.drawText(title, width - AndroidUtilities.dpf(20f), height - AndroidUtilities.dpf(8f), paint)
    }
}
