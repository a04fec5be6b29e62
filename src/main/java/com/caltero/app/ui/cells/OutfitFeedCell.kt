package com.caltero.app.ui.cells

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.CalteroIcons
import com.caltero.app.core.PostDto
import com.caltero.app.core.Theme
import com.caltero.app.storage.ImageCache

/**
 * A post of the home feed: author row (avatar, name, follow pill, more), the outfit image, the
 * like/save/order row and the caption. Each tap area hands the bound post to the listener.
 */
class OutfitFeedCell(context: Context) : View(context) {

    interface Listener {
        fun onAuthorClick(post: PostDto)
        fun onFollowClick(post: PostDto)
        fun onOrderClick(post: PostDto)
        fun onLikeClick(post: PostDto)
        fun onSaveClick(post: PostDto)
        fun onImageClick(post: PostDto)
        fun onMoreClick(post: PostDto)
    }

    private var listener: Listener? = null
    private var post: PostDto? = null
    private var imageBmp: Bitmap? = null
    private var avatarBmp: Bitmap? = null
    private var captionLayout: StaticLayout? = null

    private val headerH = AndroidUtilities.dp(64f)
    private val actionsH = AndroidUtilities.dp(50f)
    private val margin = AndroidUtilities.dpf(16f)

    private val avatarRect = RectF()
    private val followRect = RectF()
    private val moreRect = RectF()
    private val imageRect = RectF()
    private val imagePath = Path()
    private val likeRect = RectF()
    private val saveRect = RectF()
    private val orderRect = RectF()
    private val imgPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val avatarPath = Path()
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val tagBgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x99000000.toInt() }

    private val namePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { typeface = AndroidUtilities.fontBold; textSize = AndroidUtilities.dpf(14.5f); textAlign = Paint.Align.RIGHT }
    private val subPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { typeface = AndroidUtilities.fontRegular; textSize = AndroidUtilities.dpf(11.5f); textAlign = Paint.Align.RIGHT }
    private val pillPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { typeface = AndroidUtilities.fontMedium; textSize = AndroidUtilities.dpf(12f); textAlign = Paint.Align.CENTER }
    private val countPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { typeface = AndroidUtilities.fontMedium; textSize = AndroidUtilities.dpf(13f); textAlign = Paint.Align.RIGHT }
    private val captionPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { typeface = AndroidUtilities.fontRegular; textSize = AndroidUtilities.dpf(13.5f) }

    fun setListener(l: Listener) { listener = l }

    fun bind(item: PostDto) {
        val changed = post?.id != item.id
        post = item
        if (changed) { imageBmp = null; avatarBmp = null }
        val url = item.primaryImageUrl
        imageBmp = ImageCache.getMemoryCached(url, false, 720) ?: imageBmp
        if (imageBmp == null && url.isNotBlank()) {
            ImageCache.load(url, false, 720) { bmp -> if (post?.id == item.id) { imageBmp = bmp; invalidate() } }
        }
        avatarBmp = ImageCache.getMemoryCached(item.authorAvatar, true, 96) ?: avatarBmp
        if (avatarBmp == null && item.authorAvatar.isNotBlank()) {
            ImageCache.load(item.authorAvatar, true, 96) { bmp -> if (post?.id == item.id) { avatarBmp = bmp; invalidate() } }
        }
        captionLayout = null
        requestLayout()
        invalidate()
    }

    private fun buildCaption(width: Int) {
        val p = post ?: return
        captionLayout = null
        if (p.caption.isBlank() || width <= 0) return
        captionPaint.color = Theme.colorTextPrimary
        val w = (width - margin * 2).toInt().coerceAtLeast(100)
        captionLayout = StaticLayout.Builder.obtain(p.caption, 0, p.caption.length, captionPaint, w)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setTextDirection(android.text.TextDirectionHeuristics.RTL)
            .setMaxLines(2)
            .setEllipsize(TextUtils.TruncateAt.END)
            .build()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        if (captionLayout == null) buildCaption(w)
        // The image is 4:5 (portrait) across the card's width.
        val imageH = ((w - margin * 2) * 1.25f).toInt()
        val captionH = captionLayout?.let { it.height + AndroidUtilities.dp(10f) } ?: 0
        setMeasuredDimension(w, headerH + imageH + actionsH + captionH + AndroidUtilities.dp(14f))
    }

    override fun onDraw(canvas: Canvas) {
        val p = post ?: return
        val right = width - margin
        val cy = headerH * 0.5f

        // ── Author row ──
        val av = AndroidUtilities.dpf(40f)
        avatarRect.set(right - av, cy - av / 2f, right, cy + av / 2f)
        val avatar = avatarBmp
        if (avatar != null) {
            avatarPath.reset()
            avatarPath.addOval(avatarRect, Path.Direction.CW)
            canvas.save(); canvas.clipPath(avatarPath)
            canvas.drawBitmap(avatar, null, avatarRect, imgPaint)
            canvas.restore()
        } else {
            canvas.drawCircle(avatarRect.centerX(), avatarRect.centerY(), av / 2f, Theme.accentPaint)
        }
        val textRight = avatarRect.left - AndroidUtilities.dpf(10f)
        namePaint.color = Theme.colorTextPrimary
        canvas.drawText(p.authorName.ifBlank { p.authorUsername }, textRight, cy - AndroidUtilities.dpf(3f), namePaint)
        if (p.authorVerified) {
            val nameW = namePaint.measureText(p.authorName.ifBlank { p.authorUsername })
            CalteroIcons.drawVerifiedBadge(canvas, textRight - nameW - AndroidUtilities.dpf(10f), cy - AndroidUtilities.dpf(8f), AndroidUtilities.dpf(6.2f))
        }
        subPaint.color = Theme.colorTextSecondary
        val meta = listOf("@${p.authorUsername}", p.location, p.relativeTime).filter { it.isNotBlank() }.joinToString(" • ")
        canvas.drawText(meta, textRight, cy + AndroidUtilities.dpf(15f), subPaint)

        // More (three dots) at the left edge, follow pill beside it for others' posts not yet followed.
        moreRect.set(margin - AndroidUtilities.dpf(8f), cy - AndroidUtilities.dpf(18f), margin + AndroidUtilities.dpf(24f), cy + AndroidUtilities.dpf(18f))
        dotPaint.color = Theme.colorTextPrimary
        for (i in -1..1) canvas.drawCircle(moreRect.centerX(), cy + i * AndroidUtilities.dpf(5f), AndroidUtilities.dpf(1.8f), dotPaint)
        val own = ApiClient.currentUserId > 0 && p.authorId == ApiClient.currentUserId
        if (!own && !p.isAuthorFollowing) {
            val fw = AndroidUtilities.dpf(74f)
            val fh = AndroidUtilities.dpf(30f)
            followRect.set(moreRect.right + AndroidUtilities.dpf(4f), cy - fh / 2f, moreRect.right + AndroidUtilities.dpf(4f) + fw, cy + fh / 2f)
            canvas.drawRoundRect(followRect, fh / 2f, fh / 2f, Theme.accentPaint)
            pillPaint.color = Color.WHITE
            canvas.drawText("دنبال کردن", followRect.centerX(), followRect.centerY() + AndroidUtilities.dpf(4.5f), pillPaint)
        } else {
            followRect.setEmpty()
        }

        // ── Image ──
        val imageH = (width - margin * 2) * 1.25f
        imageRect.set(margin, headerH.toFloat(), width - margin, headerH + imageH)
        val r = AndroidUtilities.dpf(22f)
        imagePath.reset()
        imagePath.addRoundRect(imageRect, r, r, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(imagePath)
        canvas.drawRect(imageRect, Theme.thumbPlaceholderPaint)
        imageBmp?.takeIf { it.width > 0 && it.height > 0 }?.let { canvas.drawBitmap(it, null, imageRect, imgPaint) }
        canvas.restore()
        if (p.category.isNotBlank() || p.isVideo) {
            val tag = if (p.isVideo) "ویدیو" else p.category
            val tw = pillPaint.measureText(tag) + AndroidUtilities.dpf(20f)
            val th = AndroidUtilities.dpf(26f)
            val tagRect = RectF(imageRect.right - AndroidUtilities.dpf(12f) - tw, imageRect.top + AndroidUtilities.dpf(12f), imageRect.right - AndroidUtilities.dpf(12f), imageRect.top + AndroidUtilities.dpf(12f) + th)
            canvas.drawRoundRect(tagRect, th / 2f, th / 2f, tagBgPaint)
            pillPaint.color = Color.WHITE
            canvas.drawText(tag, tagRect.centerX(), tagRect.centerY() + AndroidUtilities.dpf(4.5f), pillPaint)
        }

        // ── Actions: like and save at the right, similar-order pill at the left ──
        val ay = imageRect.bottom + actionsH * 0.5f
        val likeX = right - AndroidUtilities.dpf(12f)
        likeRect.set(likeX - AndroidUtilities.dpf(64f), imageRect.bottom, right, imageRect.bottom + actionsH)
        CalteroIcons.drawHeart(canvas, likeX, ay, AndroidUtilities.dpf(22f), if (p.isLiked) Theme.colorDanger else Theme.colorTextPrimary, p.isLiked)
        countPaint.color = Theme.colorTextSecondary
        canvas.drawText(AndroidUtilities.toPersianDigits(p.likesCount.toString()), likeX - AndroidUtilities.dpf(18f), ay + AndroidUtilities.dpf(5f), countPaint)
        val commentX = likeX - AndroidUtilities.dpf(84f)
        CalteroIcons.drawChatBubble(canvas, commentX, ay, AndroidUtilities.dpf(21f), Theme.colorTextPrimary)
        canvas.drawText(AndroidUtilities.toPersianDigits(p.commentsCount.toString()), commentX - AndroidUtilities.dpf(18f), ay + AndroidUtilities.dpf(5f), countPaint)
        val saveX = commentX - AndroidUtilities.dpf(70f)
        saveRect.set(saveX - AndroidUtilities.dpf(22f), imageRect.bottom, saveX + AndroidUtilities.dpf(22f), imageRect.bottom + actionsH)
        CalteroIcons.drawBookmark(canvas, saveX, ay, AndroidUtilities.dpf(21f), if (p.isSaved) Theme.colorAccent else Theme.colorTextPrimary, p.isSaved)

        if (p.acceptsSimilarOrders) {
            val ow = AndroidUtilities.dpf(104f)
            val oh = AndroidUtilities.dpf(32f)
            orderRect.set(margin, ay - oh / 2f, margin + ow, ay + oh / 2f)
            canvas.drawRoundRect(orderRect, oh / 2f, oh / 2f, Theme.accentPillPaint)
            pillPaint.color = Theme.colorAccentLight
            canvas.drawText("سفارش مشابه", orderRect.centerX(), orderRect.centerY() + AndroidUtilities.dpf(4.5f), pillPaint)
        } else {
            orderRect.setEmpty()
        }

        // ── Caption ──
        captionLayout?.let {
            canvas.save()
            canvas.translate(margin, imageRect.bottom + actionsH)
            it.draw(canvas)
            canvas.restore()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) return true
        if (event.action != MotionEvent.ACTION_UP) return false
        val p = post ?: return false
        val l = listener ?: return true
        val x = event.x
        val y = event.y
        when {
            followRect.contains(x, y) -> l.onFollowClick(p)
            moreRect.contains(x, y) -> l.onMoreClick(p)
            y < headerH -> l.onAuthorClick(p)
            imageRect.contains(x, y) -> l.onImageClick(p)
            likeRect.contains(x, y) -> l.onLikeClick(p)
            saveRect.contains(x, y) -> l.onSaveClick(p)
            orderRect.contains(x, y) -> l.onOrderClick(p)
            else -> return true
        }
        AndroidUtilities.hapticClick(this)
        return true
    }
}
