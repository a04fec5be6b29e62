package com.caltero.app.ui.cells

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.TextPaint
import android.text.TextUtils
import android.view.View
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.CalteroIcons
import com.caltero.app.core.OrderDto
import com.caltero.app.core.Theme
import com.caltero.app.storage.ImageCache

/**
 * The customer's order card in the workspace: sample image, title and code, status and stage,
 * the tailor, the price (the agreed one, else the budget) and the days left.
 */
class CustomerOrderCell(context: Context) : View(context) {

    private var order: OrderDto? = null
    private var sampleBmp: Bitmap? = null

    private val cardRect = RectF()
    private val thumbRect = RectF()
    private val thumbPath = Path()
    private val badgeRect = RectF()
    private val imgPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val badgePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val titlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { typeface = AndroidUtilities.fontBold; textSize = AndroidUtilities.dpf(14.5f); textAlign = Paint.Align.RIGHT }
    private val metaPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { typeface = AndroidUtilities.fontRegular; textSize = AndroidUtilities.dpf(12f); textAlign = Paint.Align.RIGHT }
    private val pricePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { typeface = AndroidUtilities.fontBold; textSize = AndroidUtilities.dpf(13f); textAlign = Paint.Align.RIGHT }
    private val badgeTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { typeface = AndroidUtilities.fontMedium; textSize = AndroidUtilities.dpf(11f); textAlign = Paint.Align.CENTER }

    fun bind(item: OrderDto) {
        order = item
        sampleBmp = ImageCache.getMemoryCached(item.sampleImageUrl, false, 320)
        if (sampleBmp == null && item.sampleImageUrl.isNotBlank()) {
            ImageCache.load(item.sampleImageUrl, false, 320) { bmp ->
                if (order?.id == item.id) { sampleBmp = bmp; invalidate() }
            }
        }
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(140f))
    }

    override fun onDraw(canvas: Canvas) {
        val o = order ?: return
        val margin = AndroidUtilities.dpf(16f)
        cardRect.set(margin, AndroidUtilities.dpf(6f), width - margin, height - AndroidUtilities.dpf(6f))
        val radius = AndroidUtilities.dpf(22f)
        canvas.drawRoundRect(cardRect, radius, radius, Theme.surfacePaint)
        canvas.drawRoundRect(cardRect, radius, radius, Theme.borderPaint)

        val pad = AndroidUtilities.dpf(13f)
        val thumbSize = cardRect.height() - pad * 2f
        thumbRect.set(cardRect.left + pad, cardRect.top + pad, cardRect.left + pad + thumbSize, cardRect.bottom - pad)
        thumbPath.reset()
        thumbPath.addRoundRect(thumbRect, AndroidUtilities.dpf(16f), AndroidUtilities.dpf(16f), Path.Direction.CW)
        canvas.save()
        canvas.clipPath(thumbPath)
        canvas.drawRect(thumbRect, Theme.thumbPlaceholderPaint)
        sampleBmp?.takeIf { it.width > 0 && it.height > 0 }?.let { canvas.drawBitmap(it, null, thumbRect, imgPaint) }
        canvas.restore()

        val right = cardRect.right - AndroidUtilities.dpf(16f)
        val textW = right - thumbRect.right - AndroidUtilities.dpf(12f)
        titlePaint.color = Theme.colorTextPrimary
        val title = o.title.ifBlank { o.patternName }
        canvas.drawText(TextUtils.ellipsize(title, titlePaint, textW, TextUtils.TruncateAt.END).toString(), right, cardRect.top + AndroidUtilities.dpf(30f), titlePaint)

        metaPaint.color = Theme.colorTextSecondary
        val tailor = o.counterpartyName.ifBlank { o.counterpartyUsername }.ifBlank { "در انتظار خیاط" }
        val meta = listOf(o.code, tailor).filter { it.isNotBlank() }.joinToString(" • ")
        canvas.drawText(TextUtils.ellipsize(meta, metaPaint, textW, TextUtils.TruncateAt.END).toString(), right, cardRect.top + AndroidUtilities.dpf(52f), metaPaint)

        // The agreed price once there is one, else the customer's budget.
        pricePaint.color = Theme.colorGoldText
        val price = if (o.finalPrice > 0) o.finalPrice else o.budgetRial
        canvas.drawText(AndroidUtilities.formatRialAsToman(price), right, cardRect.top + AndroidUtilities.dpf(76f), pricePaint)

        // Status badge at the bottom right, stage and days left beside it.
        val status = o.statusDisplay.ifBlank { o.status }
        val bh = AndroidUtilities.dpf(24f)
        val bw = badgeTextPaint.measureText(status) + AndroidUtilities.dpf(20f)
        badgeRect.set(right - bw, cardRect.bottom - AndroidUtilities.dpf(14f) - bh, right, cardRect.bottom - AndroidUtilities.dpf(14f))
        val done = o.status == "completed"
        val stopped = o.status in listOf("cancelled", "disputed")
        badgePaint.color = if (done) 0x2634C759 else if (stopped) 0x26FF3B30 else 0x26D4A24C
        canvas.drawRoundRect(badgeRect, bh * 0.5f, bh * 0.5f, badgePaint)
        badgeTextPaint.color = if (done) Theme.colorSuccess else if (stopped) Theme.colorDanger else Theme.colorGoldText
        canvas.drawText(status, badgeRect.centerX(), badgeRect.centerY() + AndroidUtilities.dpf(4f), badgeTextPaint)

        val side = listOf(o.stageDisplay, o.remainingDaysLabel).filter { it.isNotBlank() }.joinToString(" • ")
        if (side.isNotBlank()) {
            val clockX = badgeRect.left - AndroidUtilities.dpf(14f)
            CalteroIcons.drawClock(canvas, clockX, badgeRect.centerY(), AndroidUtilities.dpf(13f), Theme.colorTextMuted)
            metaPaint.color = Theme.colorTextMuted
            val sideW = clockX - AndroidUtilities.dpf(10f) - thumbRect.right - AndroidUtilities.dpf(8f)
            canvas.drawText(TextUtils.ellipsize(side, metaPaint, sideW, TextUtils.TruncateAt.END).toString(), clockX - AndroidUtilities.dpf(10f), badgeRect.centerY() + AndroidUtilities.dpf(4f), metaPaint)
        }
    }
}
