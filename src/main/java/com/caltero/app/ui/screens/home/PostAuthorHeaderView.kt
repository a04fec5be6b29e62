/*
 * Draws a post's author header with the avatar at the right edge, the name and a metadata line to
 * its left, and a pill-shaped follow button at the left edge. The avatar bitmap comes from the
 * memory cache at construction or, failing that, from an asynchronous load whose callback stores
 * it and redraws. onDraw records the follow rectangle, which onTouchEvent uses to route each tap
 * either to onFollowTap or to onAuthorTap. Following state is held privately and changes only
 * through updateFollowing.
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

@SuppressLint("ViewConstructor")
class PostAuthorHeaderView(
    context: Context,
    private val authorName: String,
    private val authorUsername: String,
    private val avatarUrl: String,
    private val location: String,
    private val relativeTime: String,
    private val isVerified: Boolean,
    private var isFollowing: Boolean,
    private val onAuthorTap: () -> Unit,
    private val onFollowTap: () -> Unit
) : View(context) {
    /**
     * Stays null until a bitmap is available, and onDraw paints a filled accent circle in its
     * place until then.
     */
    private var avatarBmp: Bitmap? = ImageCache.getMemoryCached(avatarUrl, true, 128)
    private val followRect = RectF()
    private val avatarRect = RectF()
    private val namePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { typeface = AndroidUtilities.fontBold; textSize = AndroidUtilities.dpf(14.5f); textAlign = Paint.Align.RIGHT }
    private val subPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { typeface = AndroidUtilities.fontRegular; textSize = AndroidUtilities.dpf(11.5f); textAlign = Paint.Align.RIGHT }
    private val followPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { typeface = AndroidUtilities.fontMedium; textSize = AndroidUtilities.dpf(12f); textAlign = Paint.Align.CENTER }

    init {
        // Fall back to an async load when the avatar is not in the memory cache.
        if (avatarBmp == null && avatarUrl.isNotBlank()) ImageCache.load(avatarUrl, true, 128) { avatarBmp = it; invalidate() }
    }

    fun updateFollowing(following: Boolean) { isFollowing = following; invalidate() }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The fixed 66dp height fits the 42dp avatar centered vertically with 12dp above and
        // below.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(66f))
    }

    override fun onDraw(canvas: Canvas) {
        val av = AndroidUtilities.dpf(42f)
        val right = width - AndroidUtilities.dpf(16f)
        val cy = height * .5f
        // With a width of 360dp, right is 344dp, so the avatar square spans 302 to 344dp
        // horizontally and reaches 21dp above and below the center line.
        avatarRect.set(right - av, cy - av / 2f, right, cy + av / 2f)
        val avatar = avatarBmp
        if (avatar != null) {
            // A null source rect scales the whole bitmap into avatarRect.
            canvas.drawBitmap(avatar, null, avatarRect, null)
        } else {
            canvas.drawCircle(avatarRect.centerX(), avatarRect.centerY(), av / 2f, Theme.accentPaint)
        }
        // Text is right-aligned 12dp left of the avatar, at 290dp in the 360dp example, and grows
        // leftward from there.
        val textRight = avatarRect.left - AndroidUtilities.dpf(12f)
        // Paint colors are read from Theme on every draw, not fixed at construction.
        namePaint.color = Theme.colorTextPrimary
        // Verified authors get a check mark character after a space.
        canvas.drawText(if (isVerified) "$authorName \u2713" else authorName, textRight, cy - AndroidUtilities.dpf(3f), namePaint)
        subPaint.color = Theme.colorTextSecondary
        // Blank location or time entries are dropped before joining, so no separator is doubled.
        // The username entry always remains because of its @ prefix, so an empty location gives
        // "@user • time".
        val metadata = listOf("@$authorUsername", location, relativeTime).filter { it.isNotBlank() }.joinToString(" \u2022 ")
        canvas.drawText(metadata, textRight, cy + AndroidUtilities.dpf(16f), subPaint)

        val fw = AndroidUtilities.dpf(86f)
        val fh = AndroidUtilities.dpf(32f)
        val fl = AndroidUtilities.dpf(16f)
        // The follow pill is 86 by 32dp and sits 16dp from the left edge, and a corner radius of
        // half its height makes both ends fully round.
        followRect.set(fl, cy - fh / 2f, fl + fw, cy + fh / 2f)
        canvas.drawRoundRect(followRect, fh / 2f, fh / 2f, if (isFollowing) Theme.surfaceElevatedPaint else Theme.accentPaint)
        followPaint.color = Color.WHITE
        // The label depends on isFollowing, and the 4.5dp offset lowers the baseline so the text
        // sits visually centered in the pill.
        canvas.drawText(if (isFollowing) "\u062f\u0646\u0628\u0627\u0644 \u0634\u062f\u0647" else "\u062f\u0646\u0628\u0627\u0644 \u06a9\u0631\u062f\u0646", followRect.centerX(), followRect.centerY() + AndroidUtilities.dpf(4.5f), followPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) return true
        if (event.action == MotionEvent.ACTION_UP) {
            AndroidUtilities.hapticClick(this)
            // Any tap outside the follow pill, including the empty middle of the header, counts as
            // an author tap; avatarRect is not consulted.
            if (followRect.contains(event.x, event.y)) onFollowTap() else onAuthorTap()
            return true
        }
        return false
    }
}
