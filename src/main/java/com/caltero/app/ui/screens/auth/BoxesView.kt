/*
 * Draws the six code boxes for the OTP screen, reading the screen's `code` on every draw. Boxes
 * for entered characters show their digit. The box at the next input position gets the accent
 * outline.
 */
package com.caltero.app.ui.screens.auth

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.view.View
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.Theme

class BoxesView(context: Context, private val screen: OtpVerifyScreen) : View(context) {
    private val digitPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Theme.colorTextPrimary
        typeface = AndroidUtilities.fontBold
        textSize = AndroidUtilities.dpf(22f)
        textAlign = Paint.Align.CENTER
    }
    private val boxRect = RectF()
    private val activeBoxStroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = AndroidUtilities.dpf(2f)
        color = Theme.colorAccent
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(106f))
    }

    override fun onDraw(canvas: Canvas) {
        val spacing = AndroidUtilities.dpf(8f)
        val padding = AndroidUtilities.dpf(24f)
        // Six equal boxes share the width left after 24dp padding on each side and five 8dp gaps;
        // e.g. at density 1 and width 360, (360 - 48 - 40) / 6 ≈ 45.3px per box.
        val boxSize = (width - 2 * padding - spacing * 5) / 6
        // Centers the 60dp-tall boxes in the 106dp height from onMeasure: (106 - 60) / 2 = 23dp
        // top offset.
        val y = (height - AndroidUtilities.dpf(60f)) * 0.5f
        
        for (i in 0 until 6) {
            val x = padding + i * (boxSize + spacing)
            boxRect.set(x, y, x + boxSize, y + AndroidUtilities.dpf(60f))
            
            canvas.drawRoundRect(boxRect, AndroidUtilities.dpf(14f), AndroidUtilities.dpf(14f), Theme.surfacePaint)
            // Only the box at index code.length gets the accent stroke; once six characters are
            // entered no index matches, so every box keeps the border paint.
            canvas.drawRoundRect(boxRect, AndroidUtilities.dpf(14f), AndroidUtilities.dpf(14f), 
                if (i == screen.code.length) activeBoxStroke else Theme.borderPaint)
            
            if (i < screen.code.length) {
                val digit = screen.code[i].toString()
                // drawText positions by baseline, so 8dp below the box center lowers the centered
                // digit.
                canvas.drawText(AndroidUtilities.toPersianDigits(digit), boxRect.centerX(), boxRect.centerY() + AndroidUtilities.dpf(8f), digitPaint)
            }
        }
    }
}
