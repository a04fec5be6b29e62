/*
 * Draws one notification row of fixed height: a tinted background when unread, an avatar or a bell
 * placeholder at the right, the sender name with an optional badge, the time and an unread dot at
 * the left, and body text of up to two lines. bind follows the same cache-then-load pattern and
 * keys its callback on the notification id. The body is a StaticLayout rebuilt in bind and in
 * onMeasure from the current width, and onDraw only translates the canvas to place it. Most other
 * positions are fixed offsets from the top, tied to the fixed height.
 */
package com.caltero.app.ui.cells

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.view.View
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.CalteroIcons
import com.caltero.app.core.NotificationDto
import com.caltero.app.core.Theme
import com.caltero.app.storage.ImageCache

class NotificationCell(context: Context) : View(context) {
    private val senderPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { typeface = AndroidUtilities.fontBold; textSize = AndroidUtilities.dpf(14f); textAlign = Paint.Align.RIGHT }
    private val bodyPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { typeface = AndroidUtilities.fontRegular; textSize = AndroidUtilities.dpf(13f) }
    private val timePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { typeface = AndroidUtilities.fontRegular; textSize = AndroidUtilities.dpf(11.5f); textAlign = Paint.Align.LEFT }
    private val imgPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val unreadBgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val avatarRect = RectF()
    private var item: NotificationDto? = null
    private var avatarBmp: Bitmap? = null
    private var textLayout: StaticLayout? = null

    fun bind(notif: NotificationDto) {
        item = notif
        avatarBmp = ImageCache.getMemoryCached(notif.senderAvatar, true, 128)
        if (avatarBmp == null && notif.senderAvatar.isNotBlank()) {
            ImageCache.load(notif.senderAvatar, true, 128) { bmp ->
                if (item?.id == notif.id) {
                    avatarBmp = bmp
                    invalidate()
                }
            }
        }
        rebuildTextLayout(measuredWidth)
        invalidate()
    }

    private fun rebuildTextLayout(totalW: Int) {
        val d = item ?: return
        // No layout is built at zero width, and onMeasure supplies the width later.
        if (totalW <= 0) return
        // The body color is picked from isRead here, on the same paint the layout is built with.
        bodyPaint.color = if (d.isRead) Theme.colorTextSecondary else Theme.colorTextPrimary
        // The width for the text is the row width minus dp(100), floored at dp(100).
        val availW = (totalW - AndroidUtilities.dp(100f)).coerceAtLeast(AndroidUtilities.dp(100f))
        // Text is aligned opposite to its paragraph direction, limited to two lines, and cut with
        // an ellipsis at the end of the second line.
        textLayout = StaticLayout.Builder.obtain(d.text, 0, d.text.length, bodyPaint, availW)
            .setAlignment(Layout.Alignment.ALIGN_OPPOSITE)
            .setMaxLines(2)
            .setEllipsize(TextUtils.TruncateAt.END)
            .build()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        // The layout is rebuilt for the new width before the fixed dp(86) height is reported.
        rebuildTextLayout(w)
        setMeasuredDimension(w, AndroidUtilities.dp(86f))
    }

    override fun onDraw(canvas: Canvas) {
        val d = item ?: return
        if (!d.isRead) {
            unreadBgPaint.color = Theme.colorAccentPillBg
            // The unread tint covers the whole row before anything else is drawn.
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), unreadBgPaint)
        }
        val avatarSize = AndroidUtilities.dpf(46f)
        val rightEdge = width - AndroidUtilities.dpf(16f)
        val midY = height * 0.5f
        avatarRect.set(rightEdge - avatarSize, midY - avatarSize * 0.5f, rightEdge, midY + avatarSize * 0.5f)
        val bmp = avatarBmp
        if (bmp != null) canvas.drawBitmap(bmp, null, avatarRect, imgPaint)
        else {
            canvas.drawCircle(avatarRect.centerX(), avatarRect.centerY(), avatarSize * 0.5f, Theme.surfaceElevatedPaint)
            // The bell appears only in the placeholder, when no bitmap is available.
            CalteroIcons.drawBell(canvas, avatarRect.centerX(), avatarRect.centerY(), AndroidUtilities.dpf(20f), Theme.colorAccent, true)
        }
        val nameRight = avatarRect.left - AndroidUtilities.dpf(12f)
        senderPaint.color = Theme.colorTextPrimary
        // The baseline is a fixed 29 from the top, not from midY, so this text stays near the top
        // of the 86-high row.
        canvas.drawText(d.senderName, nameRight, AndroidUtilities.dpf(29f), senderPaint)
        if (d.senderVerified) {
            // The badge is placed left of the right-aligned name: nameRight minus the measured
            // name width minus 9.
            CalteroIcons.drawVerifiedBadge(canvas, nameRight - senderPaint.measureText(d.senderName) - AndroidUtilities.dpf(9f), AndroidUtilities.dpf(24f), AndroidUtilities.dpf(6.5f))
        }
        timePaint.color = Theme.colorTextMuted
        canvas.drawText(d.timeLabel, AndroidUtilities.dpf(16f), AndroidUtilities.dpf(28f), timePaint)
        if (!d.isRead) canvas.drawCircle(AndroidUtilities.dpf(22f), AndroidUtilities.dpf(48f), AndroidUtilities.dpf(4.2f), Theme.accentPaint)
        textLayout?.let {
            canvas.save()
            // Shifting by the layout's own width puts its right edge at nameRight, and its top 37
            // down from the row.
            canvas.translate(nameRight - it.width, AndroidUtilities.dpf(37f))
            it.draw(canvas)
            canvas.restore()
        }
        // The divider runs from 16 to 74 short of the right edge, just above the bottom.
        canvas.drawLine(AndroidUtilities.dpf(16f), height - AndroidUtilities.dpf(0.8f), width - AndroidUtilities.dpf(74f), height - AndroidUtilities.dpf(0.8f), Theme.dividerPaint)
    }
}
