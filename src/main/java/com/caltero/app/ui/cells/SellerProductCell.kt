/*
 * Draws a seller's product card inside a row of fixed height: a rounded bordered card, a thumbnail
 * clipped to a rounded square at its left, a right-aligned title, price and stock/sales line, and
 * a pill showing whether the product is active. bind takes the thumbnail from the memory cache or
 * loads it, and applies a late result only while the same product id is still bound. No text is
 * measured ahead of time, and all geometry is worked out in onDraw from the view's width and its
 * fixed height. Shared rects, a path and paints are reused on every draw.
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
import com.caltero.app.core.ProductDto
import com.caltero.app.core.Theme
import com.caltero.app.storage.ImageCache

class SellerProductCell(context: Context) : View(context) {
    private val titlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { typeface = AndroidUtilities.fontBold; textSize = AndroidUtilities.dpf(14.5f); textAlign = Paint.Align.RIGHT }
    private val pricePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { typeface = AndroidUtilities.fontBold; textSize = AndroidUtilities.dpf(13.5f); textAlign = Paint.Align.RIGHT }
    private val metaPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { typeface = AndroidUtilities.fontRegular; textSize = AndroidUtilities.dpf(12f); textAlign = Paint.Align.RIGHT }
    private val badgeTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { typeface = AndroidUtilities.fontMedium; textSize = AndroidUtilities.dpf(11f); textAlign = Paint.Align.CENTER }
    private val imgPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val badgePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val cardRect = RectF()
    private val thumbRect = RectF()
    private val thumbPath = Path()
    private val statusBadgeRect = RectF()
    /**
     * The source rect is reused so each draw copies the whole bitmap without a new allocation.
     */
    private val srcRect = Rect()
    private var product: ProductDto? = null
    private var thumbBmp: Bitmap? = null

    fun bind(item: ProductDto) {
        product = item
        thumbBmp = ImageCache.getMemoryCached(item.imageUrl, false, 320)
        if (thumbBmp == null && item.imageUrl.isNotBlank()) {
            ImageCache.load(item.imageUrl, false, 320) { bmp ->
                if (product?.id == item.id) {
                    thumbBmp = bmp
                    invalidate()
                }
            }
        }
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only the width comes from the spec, and the height is always dp(134).
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(134f))
    }

    override fun onDraw(canvas: Canvas) {
        val p = product ?: return
        val margin = AndroidUtilities.dpf(16f)
        val vMargin = AndroidUtilities.dpf(6f)
        // The card is inset 16 at each side and 6 at top and bottom.
        cardRect.set(margin, vMargin, width - margin, height - vMargin)
        val radius = AndroidUtilities.dpf(22f)
        canvas.drawRoundRect(cardRect, radius, radius, Theme.surfacePaint)
        canvas.drawRoundRect(cardRect, radius, radius, Theme.borderPaint)
        val pad = AndroidUtilities.dpf(13f)
        // The thumbnail is a square whose side is the card height minus padding on both sides: in
        // dp terms, 134 − 12 gives a card of 122, then 122 − 26 gives 96.
        val thumbSize = cardRect.height() - pad * 2f
        thumbRect.set(cardRect.left + pad, cardRect.top + pad, cardRect.left + pad + thumbSize, cardRect.bottom - pad)
        val thumbRadius = AndroidUtilities.dpf(16f)
        thumbPath.reset()
        thumbPath.addRoundRect(thumbRect, thumbRadius, thumbRadius, Path.Direction.CW)
        canvas.save()
        // Clipping sits between save and restore, so only the thumbnail drawing is rounded and the
        // text drawn later is not clipped.
        canvas.clipPath(thumbPath)
        // The placeholder fill is drawn first, so it shows while no bitmap has arrived.
        canvas.drawRect(thumbRect, Theme.thumbPlaceholderPaint)
        thumbBmp?.takeIf { it.width > 0 && it.height > 0 }?.let {
            srcRect.set(0, 0, it.width, it.height)
            // A bitmap with a zero side is skipped, and any other is scaled whole into the square.
            canvas.drawBitmap(it, srcRect, thumbRect, imgPaint)
        }
        canvas.restore()
        val rightX = cardRect.right - AndroidUtilities.dpf(16f)
        titlePaint.color = Theme.colorTextPrimary
        canvas.drawText(p.title, rightX, cardRect.top + AndroidUtilities.dpf(32f), titlePaint)
        pricePaint.color = Theme.colorGoldText
        canvas.drawText(AndroidUtilities.formatRialAsToman(p.price), rightX, cardRect.top + AndroidUtilities.dpf(58f), pricePaint)
        metaPaint.color = Theme.colorTextSecondary
        // Stock and sales counts are turned into Persian digits before being placed in the fixed
        // label text.
        canvas.drawText("موجودی: ${AndroidUtilities.toPersianDigits(p.stock.toString())} عدد  •  فروش: ${AndroidUtilities.toPersianDigits(p.salesCount.toString())}", rightX, cardRect.top + AndroidUtilities.dpf(82f), metaPaint)
        val bw = AndroidUtilities.dpf(78f); val bh = AndroidUtilities.dpf(24f)
        // The pill is 78 by 24, right-aligned with the text, and its bottom sits 14 above the
        // card's bottom.
        statusBadgeRect.set(rightX - bw, cardRect.bottom - AndroidUtilities.dpf(14f) - bh, rightX, cardRect.bottom - AndroidUtilities.dpf(14f))
        // The pill fill uses one of two fixed color values, while the label color below comes from
        // the theme.
        badgePaint.color = if (p.isActive) 0x2634C759 else 0x26FF3B30
        canvas.drawRoundRect(statusBadgeRect, bh * 0.5f, bh * 0.5f, badgePaint)
        badgeTextPaint.color = if (p.isActive) Theme.colorSuccess else Theme.colorDanger
        // drawText's y is the baseline, so adding 4 below the pill's centre brings the label
        // roughly to its middle.
        canvas.drawText(if (p.isActive) "منتشر شده" else "توقف فروش", statusBadgeRect.centerX(), statusBadgeRect.centerY() + AndroidUtilities.dpf(4f), badgeTextPaint)
    }
}
