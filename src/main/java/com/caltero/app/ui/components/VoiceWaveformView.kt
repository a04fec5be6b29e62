/*
 * Draws a fixed 24-bar waveform in a 28dp-tall strip, with bars up to progress in the accent
 * colour and the rest muted. Bar heights come from a constant ratio table, not from audio data,
 * and setting progress clamps it and redraws.
 */
package com.caltero.app.ui.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.Theme

class VoiceWaveformView(context: Context) : View(context) {

    private val bars = floatArrayOf(
        0.28f, 0.55f, 0.82f, 0.44f, 0.95f, 0.65f, 0.35f, 0.78f, 0.92f, 0.52f, 0.40f, 0.88f,
        0.72f, 0.30f, 0.60f, 0.84f, 0.48f, 0.32f, 0.70f, 0.90f, 0.50f, 0.38f, 0.66f, 0.25f
    )

    var progress: Float = 0.35f
        set(value) {
            // Clamped to 0 to 1, so values outside that range show as empty or full.
            field = value.coerceIn(0f, 1f)
            invalidate()
        }

    private val barRect = RectF()
    private val playedPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val unplayedPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(w, AndroidUtilities.dp(28f))
    }

    override fun onDraw(canvas: Canvas) {
        playedPaint.color = Theme.colorAccent
        unplayedPaint.color = Theme.colorTextMuted
        val barW = AndroidUtilities.dpf(2.6f)
        val totalWidth = width.toFloat()
        // Spreads the 24 bars across the width: on a 200dp view the gap is (200 - 24 × 2.6) / 23 ≈
        // 5.98dp; it never drops below 2dp, so on narrow views the last bars run past the right
        // edge.
        val gap = ((totalWidth - bars.size * barW) / (bars.size - 1).coerceAtLeast(1)).coerceAtLeast(AndroidUtilities.dpf(2f))
        val cy = height * 0.5f
        val maxBarH = height * 0.85f

        for (i in bars.indices) {
            val hRatio = bars[i]
            // Each bar's height is its ratio times 85% of the view height, but never under 4dp.
            val h = (hRatio * maxBarH).coerceAtLeast(AndroidUtilities.dpf(4f))
            val left = i * (barW + gap)
            barRect.set(left, cy - h * 0.5f, left + barW, cy + h * 0.5f)
            // Bar i counts as played when i / 24 ≤ progress, so bar 0 is always played; at 0.35,
            // bars 0 through 8 are played, since 8 / 24 ≈ 0.33 and 9 / 24 = 0.375.
            val isPlayed = (i / bars.size.toFloat()) <= progress
            canvas.drawRoundRect(barRect, barW * 0.5f, barW * 0.5f, if (isPlayed) playedPaint else unplayedPaint)
        }
    }
}
