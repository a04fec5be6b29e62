/*
 * Draws a fixed-height order card right to left. A rounded background is styled by selection
 * state. A rounded, clipped sample thumbnail with a pill badge sits on the left. Labelled rows on
 * the right switch wording and fields with requisition mode, followed by an employer line with
 * avatar, name, optional verified badge and remaining days. bind stores the order and flags and
 * takes bitmaps from ImageCache's memory cache. On a cache miss it starts an async load whose
 * callback applies the bitmap only if the cell still shows an order with the same id. onDraw loads
 * nothing and reads only the bound fields.
 */
package com.caltero.app.ui.cells

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.view.View

import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.CalteroIcons
import com.caltero.app.core.OrderDto
import com.caltero.app.core.Theme
import com.caltero.app.storage.ImageCache

class TailorWorkOrderCell(context: Context) : View(context) {

    /**
     * Stays null until the first bind, and onDraw draws nothing while it is null.
     */
    private var order: OrderDto? = null
    private var isRequisitionMode = false
    private var isSelectedCard = false
    /**
     * When null, only the placeholder fill is drawn in the thumbnail area.
     */
    private var sampleBmp: Bitmap? = null
    private var employerBmp: Bitmap? = null

    /**
     * Geometry objects are reused each frame so onDraw allocates nothing.
     */
    private val cardRect = RectF()
    private val thumbRect = RectF()
    private val thumbPath = Path()
    private val tagRect = RectF()
    private val avatarRect = RectF()
    private val srcRect = Rect()
    /**
     * Bitmap filtering smooths images as they are scaled into their target rectangles.
     */
    private val imgPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val tagBgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xCC1E1E22.toInt() }
    /**
     * Its colour is set at draw time from Theme, so it tracks the current theme value.
     */
    private val selectedBgPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val boldPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = AndroidUtilities.fontBold
        textSize = AndroidUtilities.dpf(14f)
        textAlign = Paint.Align.RIGHT
    }
    private val valPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = AndroidUtilities.fontRegular
        textSize = AndroidUtilities.dpf(14f)
        textAlign = Paint.Align.RIGHT
    }
    private val mutedPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = AndroidUtilities.fontRegular
        textSize = AndroidUtilities.dpf(11.5f)
        textAlign = Paint.Align.RIGHT
    }
    private val tagPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFEAEAF0.toInt()
        typeface = AndroidUtilities.fontMedium
        textSize = AndroidUtilities.dpf(10.5f)
        textAlign = Paint.Align.CENTER
    }

    fun bind(item: OrderDto, requisitionMode: Boolean = false, selected: Boolean = false) {
        order = item
        isRequisitionMode = requisitionMode
        isSelectedCard = selected
        // The synchronous memory lookup always overwrites the field, so the previous order's image
        // is never shown for the new one.
        sampleBmp = ImageCache.getMemoryCached(item.sampleImageUrl, false, 360)
        // A load starts only on a cache miss with a non-blank URL; a blank URL leaves the
        // placeholder. The id check drops a result if the cell was rebound to a different order
        // before the load finished.
        if (sampleBmp == null && item.sampleImageUrl.isNotBlank()) {
            ImageCache.load(item.sampleImageUrl, false, 360) { bmp ->
                if (order?.id == item.id) { sampleBmp = bmp; invalidate() }
            }
        }
        // The same cache-then-load pattern as the sample, requested at size 96.
        employerBmp = ImageCache.getMemoryCached(item.counterpartyAvatar, true, 96)
        if (employerBmp == null && item.counterpartyAvatar.isNotBlank()) {
            ImageCache.load(item.counterpartyAvatar, true, 96) { bmp ->
                if (order?.id == item.id) { employerBmp = bmp; invalidate() }
            }
        }
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Fixed 144dp height; width comes from the spec size.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(144f))
    }

    override fun onDraw(canvas: Canvas) {
        val item = order ?: return
        val margin = AndroidUtilities.dpf(16f)
        val vertMargin = AndroidUtilities.dpf(6f)
        // Insets of 16dp horizontally and 6dp vertically turn the 144dp cell into a 132dp-tall
        // card, leaving a 12dp gap between stacked cells.
        cardRect.set(margin, vertMargin, width - margin, height - vertMargin)

        val radius = AndroidUtilities.dpf(22f)
        // The fill is drawn before the border so the border stays visible on top.
        if (isSelectedCard) {
            // Selected: elevated fill + selected border
            selectedBgPaint.color = Theme.colorSurfaceElevated
            canvas.drawRoundRect(cardRect, radius, radius, selectedBgPaint)
            canvas.drawRoundRect(cardRect, radius, radius, Theme.selectedBorderPaint)
        } else {
            canvas.drawRoundRect(cardRect, radius, radius, Theme.surfacePaint)
            canvas.drawRoundRect(cardRect, radius, radius, Theme.borderPaint)
        }

        // ── Thumbnail ──────────────────────────────────────────────────
        val thumbPad = AndroidUtilities.dpf(14f)
        val thumbW = AndroidUtilities.dpf(126f)
        // The thumbnail is 126dp wide and inset 14dp from the card's left, top and bottom, so it
        // is 132 − 28 = 104dp tall.
        thumbRect.set(
            cardRect.left + thumbPad,
            cardRect.top + thumbPad,
            cardRect.left + thumbPad + thumbW,
            cardRect.bottom - thumbPad
        )
        val thumbRadius = AndroidUtilities.dpf(16f)
        thumbPath.reset()
        thumbPath.addRoundRect(thumbRect, thumbRadius, thumbRadius, Path.Direction.CW)

        // save/restore limits the rounded clip to the thumbnail; without restore, all later text
        // and icons would be clipped to it.
        canvas.save()
        canvas.clipPath(thumbPath)
        // The placeholder is painted first so a missing or partly transparent bitmap still shows a
        // filled shape.
        canvas.drawRect(thumbRect, Theme.thumbPlaceholderPaint)
        sampleBmp?.let { bmp ->
            if (bmp.width > 0 && bmp.height > 0) {
                srcRect.set(0, 0, bmp.width, bmp.height)
                // The whole bitmap is scaled to fill thumbRect, so its aspect ratio is not kept.
                canvas.drawBitmap(bmp, srcRect, thumbRect, imgPaint)
            }
        }
        canvas.restore()

        // "نمونه" badge top-right of thumbnail
        val tagW = AndroidUtilities.dpf(42f)
        val tagH = AndroidUtilities.dpf(20f)
        // A 42x20dp badge placed 8dp inside the thumbnail's right edge and 7dp below its top; the
        // radius of half its height makes it a pill.
        tagRect.set(
            thumbRect.right - AndroidUtilities.dpf(8f) - tagW,
            thumbRect.top + AndroidUtilities.dpf(7f),
            thumbRect.right - AndroidUtilities.dpf(8f),
            thumbRect.top + AndroidUtilities.dpf(7f) + tagH
        )
        canvas.drawRoundRect(tagRect, tagH * 0.5f, tagH * 0.5f, tagBgPaint)
        canvas.drawRoundRect(tagRect, tagH * 0.5f, tagH * 0.5f, Theme.borderPaint)
        // CENTER alignment makes x the badge centre; the 3.5dp baseline shift centres the text
        // vertically.
        canvas.drawText("نمونه", tagRect.centerX(), tagRect.centerY() + AndroidUtilities.dpf(3.5f), tagPaint)

        // ── Text content (right side) ──────────────────────────────────
        val contentRight = cardRect.right - AndroidUtilities.dpf(16f)
        val lineH = AndroidUtilities.dpf(24f)
        var textY = cardRect.top + AndroidUtilities.dpf(32f)

        boldPaint.color = Theme.colorTextPrimary
        valPaint.color = Theme.colorTextPrimary

        // Row 1: pattern or title
        val row1 = if (isRequisitionMode) "الگو : " else "عنوان : "
        canvas.drawText(row1, contentRight, textY, boldPaint)
        val row1Val = if (isRequisitionMode) item.patternName else item.title
        // The value ends where the bold label begins, so it is measured with boldPaint, the paint
        // that drew the label; its width is not limited.
        canvas.drawText(row1Val, contentRight - boldPaint.measureText(row1), textY, valPaint)
        textY += lineH

        // Row 2: Status or location
        val row2 = if (isRequisitionMode) "مکان : " else "وضعیت : "
        canvas.drawText(row2, contentRight, textY, boldPaint)
        val row2Val = if (isRequisitionMode) item.location else item.statusDisplay
        // In requisition mode the location is shown in secondary colour; otherwise the status
        // shows success colour only for the exact string "completed" and gold text for any other
        // status.
        if (isRequisitionMode) valPaint.color = Theme.colorTextSecondary
        else valPaint.color = if (item.status == "completed") Theme.colorSuccess else Theme.colorGoldText
        canvas.drawText(row2Val, contentRight - boldPaint.measureText(row2), textY, valPaint)
        // A larger 28dp step separates the two value rows from the employer section.
        textY += AndroidUtilities.dpf(28f)

        // Row 3: "اطلاعات کارفرما" party label
        mutedPaint.color = Theme.colorTextMuted
        canvas.drawText("اطلاعات کارفرما", contentRight, textY, mutedPaint)
        textY += AndroidUtilities.dpf(17f)

        // Row 4: Employer avatar + name + clock/days
        val avSize = AndroidUtilities.dpf(22f)
        val avR = avSize * 0.5f
        // A 22dp square, right-aligned at contentRight and vertically centred on the current
        // baseline.
        avatarRect.set(
            contentRight - avSize, textY - avR,
            contentRight, textY + avR
        )
        // With a bitmap, let returns Unit rather than null, so the accent circle is drawn only
        // when employerBmp is null. The bitmap is stretched into the square without a circular
        // clip.
        employerBmp?.let { canvas.drawBitmap(it, null, avatarRect, imgPaint) }
            ?: canvas.drawCircle(avatarRect.centerX(), avatarRect.centerY(), avR, Theme.accentPaint)

        // The name is right-aligned 6dp left of the avatar.
        val nameX = avatarRect.left - AndroidUtilities.dpf(6f)

        // Employer name
        valPaint.color = Theme.colorTextPrimary
        canvas.drawText(item.counterpartyName, nameX, textY + AndroidUtilities.dpf(5f), valPaint)
        // Measured with the same paint that drew the name, so the icons that follow start exactly
        // at its left edge.
        val nameW = valPaint.measureText(item.counterpartyName)

        // Verified badge if present
        var clockX = nameX - nameW - AndroidUtilities.dpf(10f)
        if (item.counterpartyVerified) {
            CalteroIcons.drawVerifiedBadge(canvas, clockX, textY, AndroidUtilities.dpf(6.2f))
            clockX -= AndroidUtilities.dpf(18f)
        }

        // Clock icon + remaining days
        CalteroIcons.drawClock(canvas, clockX, textY, AndroidUtilities.dpf(13f), Theme.colorTextSecondary)
        mutedPaint.color = Theme.colorTextSecondary
        // Only requisition mode prefixes the deadline label.
        val daysText = if (isRequisitionMode) "مهلت : ${item.remainingDaysLabel}" else item.remainingDaysLabel
        // The days text is right-aligned 10dp left of the clock position.
        canvas.drawText(daysText, clockX - AndroidUtilities.dpf(10f), textY + AndroidUtilities.dpf(4f), mutedPaint)
    }
}
