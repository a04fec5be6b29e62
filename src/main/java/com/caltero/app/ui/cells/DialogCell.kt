/*
 * Draws one conversation row as a custom View: an avatar at the right edge, a bold name with an
 * optional verified badge, a one-line preview cut to fit, and an unread dot and time label at the
 * left. bind stores the item and takes the avatar from the memory cache, or starts an async load
 * whose callback applies only if the cell still shows the same roomId. The preview is cut in
 * updateEllipsize, called from both bind and onMeasure, so the stored text matches the current
 * width. onDraw only reads that stored state and resets paint colors and typefaces on every pass.
 */
package com.caltero.app.ui.cells

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.text.TextUtils
import android.view.View
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.DialogDto
import com.caltero.app.core.CalteroIcons
import com.caltero.app.core.Theme
import com.caltero.app.storage.ImageCache

class DialogCell(context: Context) : View(context) {

    /**
     * Right alignment makes drawText's x the text's right end, so the name can be anchored just
     * left of the avatar whatever its length.
     */
    private val namePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface  = AndroidUtilities.fontBold
        textSize  = AndroidUtilities.dpf(15.5f)
        textAlign = Paint.Align.RIGHT
    }

    private val previewPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize  = AndroidUtilities.dpf(14f)
        textAlign = Paint.Align.RIGHT
    }

    private val timePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface  = AndroidUtilities.fontLatinMedium
        textSize  = AndroidUtilities.dpf(12.5f)
        textAlign = Paint.Align.LEFT
    }

    private val imgPaint    = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val avatarRect  = RectF()

    /**
     * Null until bind, and both updateEllipsize and onDraw return early while it is null.
     */
    private var dialog:          DialogDto? = null
    private var avatarBmp:       Bitmap? = null
    private var ellipsizedPreview: CharSequence = ""

    fun bind(item: DialogDto) {
        dialog     = item
        avatarBmp  = ImageCache.getMemoryCached(item.otherAvatar, true, 144)

        // Only a blank URL skips loading, which leaves the placeholder circle in place.
        if (avatarBmp == null && item.otherAvatar.isNotBlank()) {
            // Cells are rebound while loads are pending, so the roomId check stops a late bitmap
            // from showing on a row that now holds another dialog.
            ImageCache.load(item.otherAvatar, true, 144) { bmp ->
                if (dialog?.roomId == item.roomId) {
                    avatarBmp = bmp
                    invalidate()
                }
            }
        }
        // Before the first measure measuredWidth is 0, so this stores the uncut message and
        // onMeasure cuts it later.
        updateEllipsize(measuredWidth)
        invalidate()
    }

    private fun updateEllipsize(w: Int) {
        val d = dialog ?: return
        // With no width to cut against, the whole message is kept.
        if (w <= 0) { ellipsizedPreview = d.lastMessage; return }

        // Unread items use bold preview text
        previewPaint.typeface = if (d.unreadCount > 0) AndroidUtilities.fontBold
                                else AndroidUtilities.fontRegular

        // Compute safe text area: full width minus avatar column and padding
        val textAreaW = (w - AndroidUtilities.dp(146f)).coerceAtLeast(AndroidUtilities.dp(80f))
        // The typeface is set first because bold glyphs are wider and onDraw uses the same choice.
        // The width is w minus dp(146), floored at dp(80): if those return 438 and 240, a w of
        // 1080 gives 642, while a w of 600 gives 162, which is raised to 240.
        ellipsizedPreview = TextUtils.ellipsize(
            d.lastMessage, previewPaint, textAreaW.toFloat(), TextUtils.TruncateAt.END
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        // Height is fixed at dp(76) whatever the height spec asks, and the preview is cut again
        // for the width just measured.
        setMeasuredDimension(w, AndroidUtilities.dp(76f))
        updateEllipsize(w)
    }

    override fun onDraw(canvas: Canvas) {
        val d = dialog ?: return
        val avatarSize = AndroidUtilities.dpf(54f)
        val rightEdge  = width - AndroidUtilities.dpf(16f)
        val midY       = height * 0.5f

        // ── Avatar ─────────────────────────────────────────────────────────────
        val left = rightEdge - avatarSize
        val top  = midY - avatarSize * 0.5f
        // The avatar is a square of side 54 set 16 in from the right edge and centred vertically.
        avatarRect.set(left, top, left + avatarSize, top + avatarSize)

        val bmp = avatarBmp
        if (bmp != null) {
            canvas.drawBitmap(bmp, null, avatarRect, imgPaint)
        } else {
            canvas.drawCircle(avatarRect.centerX(), avatarRect.centerY(), avatarSize * 0.5f, Theme.surfaceElevatedPaint)
        }
        // This ring is drawn over both the bitmap and the placeholder.
        canvas.drawCircle(avatarRect.centerX(), avatarRect.centerY(), avatarSize * 0.5f, Theme.borderPaint)

        // ── Name (bold, right-aligned) ─────────────────────────────────────────
        val nameRight = avatarRect.left - AndroidUtilities.dpf(14f)
        namePaint.color = Theme.colorTextPrimary
        val nameBaseY   = midY - AndroidUtilities.dpf(6f)
        canvas.drawText(d.otherFullName, nameRight, nameBaseY, namePaint)

        if (d.isVerified) {
            // Because the name is right-aligned, its left end is nameRight minus its width, and
            // the badge sits 11 further left of that.
            val nameW = namePaint.measureText(d.otherFullName)
            CalteroIcons.drawVerifiedBadge(
                canvas,
                nameRight - nameW - AndroidUtilities.dpf(11f),
                nameBaseY - AndroidUtilities.dpf(5f),
                AndroidUtilities.dpf(7.2f)
            )
        }

        // ── Preview (ellipsized) ───────────────────────────────────────────────
        val isUnread = d.unreadCount > 0
        // Unread rows get the primary color and bold type, matching the typeface that
        // updateEllipsize measured with.
        previewPaint.color     = if (isUnread) Theme.colorTextPrimary else Theme.colorTextSecondary
        previewPaint.typeface  = if (isUnread) AndroidUtilities.fontBold else AndroidUtilities.fontRegular
        // Drawn at nameRight with right alignment, so the preview's right end lines up with the
        // name.
        canvas.drawText(ellipsizedPreview, 0, ellipsizedPreview.length, nameRight, midY + AndroidUtilities.dpf(18f), previewPaint)

        // ── Status (left side) ─────────────────────────────────────────────────
        val statusCenterX = AndroidUtilities.dpf(16f)
        if (isUnread) {
            canvas.drawCircle(statusCenterX + AndroidUtilities.dpf(15f), midY - AndroidUtilities.dpf(11f), AndroidUtilities.dpf(4.2f), Theme.accentPaint)
        }
        timePaint.color = Theme.colorTextSecondary
        // The time uses left alignment, so it starts 16 in from the left edge.
        canvas.drawText(d.lastTimeLabel, statusCenterX, midY + AndroidUtilities.dpf(12f), timePaint)
    }
}
