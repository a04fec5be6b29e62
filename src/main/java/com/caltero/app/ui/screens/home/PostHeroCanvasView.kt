/*
 * Draws a post's hero image scaled to fill and centre-cropped, with placeholder text until a
 * bitmap exists, and a rounded badge in the bottom-left corner. The bitmap comes from the memory
 * cache right away when present, otherwise from an asynchronous ImageCache load whose callback
 * stores it and redraws. setMediaUrl clears the current bitmap and starts the same lookup for the
 * new URL. Lifting a finger anywhere on the view calls onTap.
 */
package com.caltero.app.ui.screens.home

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.view.MotionEvent
import android.view.View
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.Theme
import com.caltero.app.storage.ImageCache
import kotlin.math.max

@SuppressLint("ViewConstructor")
class PostHeroCanvasView(context: Context, private var mediaUrl: String, private val isVideo: Boolean, private val onTap: () -> Unit) : View(context) {
    private val badgePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; typeface = AndroidUtilities.fontMedium; textSize = AndroidUtilities.dpf(12.5f); textAlign = Paint.Align.CENTER }
    private val pillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x88000000.toInt() }
    /**
     * Null means the placeholder text is drawn; set by loadBitmap or the load callback.
     */
    private var heroBitmap: Bitmap? = null

    init { loadBitmap() }
    fun setMediaUrl(newUrl: String) { mediaUrl = newUrl; heroBitmap = null; loadBitmap(); invalidate() }

    private fun loadBitmap() {
        val absolute = AndroidUtilities.resolveMediaUrl(mediaUrl)
        // A blank resolved URL starts no load, so the placeholder stays.
        if (absolute.isBlank()) return
        heroBitmap = ImageCache.getMemoryCached(absolute, circle = false, reqWidthPx = 1080)
        // Ignore a late result if the URL changed while loading
        if (heroBitmap == null) ImageCache.load(absolute, circle = false, reqWidthPx = 1080) { if (AndroidUtilities.resolveMediaUrl(mediaUrl) == absolute) { heroBitmap = it; invalidate() } }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), Theme.surfacePaint)
        val bmp = heroBitmap
        if (bmp != null && bmp.width > 0 && bmp.height > 0) {
            // The larger scale factor covers the whole view. For a 1080×600 view and an 800×800
            // bitmap, the factors are 1.35 and 0.75. The 1.35 factor gives 1080×1080 with top
            // −240, cropping 240px from the top and the bottom.
            val scale = max(width.toFloat() / bmp.width, height.toFloat() / bmp.height)
            val drawW = bmp.width * scale; val drawH = bmp.height * scale
            val left = (width - drawW) * 0.5f; val top = (height - drawH) * 0.5f
            // save/restore keeps the translate and scale from affecting the badge drawn
            // afterwards.
            canvas.save(); canvas.translate(left, top); canvas.scale(scale, scale)
            canvas.drawBitmap(bmp, 0f, 0f, null); canvas.restore()
        } else {
            // The message depends on the raw mediaUrl: blank means no image, otherwise the image
            // is still loading.
            val txt = if (mediaUrl.isBlank()) "بدون تصویر" else "در حال دریافت تصویر اثر..."
            canvas.drawText(txt, width * 0.5f, height * 0.5f, Theme.bodySecondaryPaint.apply { textAlign = Paint.Align.CENTER })
        }
        val badgeText = if (isVideo) "ویدیو • ضربه برای بزرگ‌نمایی" else "برای بزرگ‌نمایی ضربه بزنید"
        // Fixed pill 180dp wide and 30dp tall, inset 12dp from the left and bottom edges.
        val rect = RectF(AndroidUtilities.dpf(12f), height - AndroidUtilities.dpf(42f), AndroidUtilities.dpf(192f), height - AndroidUtilities.dpf(12f))
        canvas.drawRoundRect(rect, AndroidUtilities.dpf(15f), AndroidUtilities.dpf(15f), pillPaint)
        // The 4.5dp offset moves the text baseline down so the text looks vertically centred in
        // the pill.
        canvas.drawText(badgeText, rect.centerX(), rect.centerY() + AndroidUtilities.dpf(4.5f), badgePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning true for ACTION_DOWN makes the view receive the later ACTION_UP that triggers
        // onTap.
        if (event.action == MotionEvent.ACTION_UP) { onTap(); return true }
        return event.action == MotionEvent.ACTION_DOWN
    }
}
