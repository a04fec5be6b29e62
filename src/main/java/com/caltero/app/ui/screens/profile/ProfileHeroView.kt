package com.caltero.app.ui.screens.profile

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.SweepGradient
import android.text.TextPaint
import android.view.MotionEvent
import android.view.View
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.CalteroIcons
import com.caltero.app.core.Theme
import com.caltero.app.core.UserDto
import com.caltero.app.storage.ImageCache

/**
 * The top of a profile: the avatar (ringed when the user has stories), name with badge, badge
 * title, and the posts / followers / following counts. The avatar and the two follow counts are
 * tap areas.
 */
@SuppressLint("ViewConstructor")
class ProfileHeroView(
    context: Context,
    private val onAvatarClick: () -> Unit,
    private val onFollowersClick: () -> Unit,
    private val onFollowingClick: () -> Unit,
) : View(context) {

    private var user: UserDto? = null
    private var followers = 0
    private var following = 0
    private var posts = 0
    private var hasStories = false
    private var avatarBmp: Bitmap? = null

    private val avatarRect = RectF()
    private val avatarPath = Path()
    private val followersRect = RectF()
    private val followingRect = RectF()
    private val imgPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = AndroidUtilities.dpf(3f) }
    private val initialPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { typeface = AndroidUtilities.fontBold; textSize = AndroidUtilities.dpf(30f); textAlign = Paint.Align.CENTER; color = 0xFFFFFFFF.toInt() }
    private val namePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { typeface = AndroidUtilities.fontBold; textSize = AndroidUtilities.dpf(18f); textAlign = Paint.Align.CENTER }
    private val badgePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { typeface = AndroidUtilities.fontMedium; textSize = AndroidUtilities.dpf(12f); textAlign = Paint.Align.CENTER }
    private val countPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { typeface = AndroidUtilities.fontBold; textSize = AndroidUtilities.dpf(17f); textAlign = Paint.Align.CENTER }
    private val labelPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { typeface = AndroidUtilities.fontRegular; textSize = AndroidUtilities.dpf(12f); textAlign = Paint.Align.CENTER }

    fun bind(user: UserDto, followers: Int, following: Int, posts: Int, hasStories: Boolean) {
        if (this.user?.avatarUrl != user.avatarUrl) avatarBmp = null
        this.user = user
        this.followers = followers
        this.following = following
        this.posts = posts
        this.hasStories = hasStories
        avatarBmp = ImageCache.getMemoryCached(user.avatarUrl, true, 256) ?: avatarBmp
        if (avatarBmp == null && user.avatarUrl.isNotBlank()) {
            ImageCache.load(user.avatarUrl, true, 256) { bmp -> if (this.user?.avatarUrl == user.avatarUrl) { avatarBmp = bmp; invalidate() } }
        }
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(236f))
    }

    override fun onDraw(canvas: Canvas) {
        val u = user ?: return
        val cx = width / 2f
        val size = AndroidUtilities.dpf(96f)
        val top = AndroidUtilities.dpf(16f)
        avatarRect.set(cx - size / 2f, top, cx + size / 2f, top + size)

        if (hasStories) {
            ringPaint.shader = SweepGradient(cx, avatarRect.centerY(), intArrayOf(Theme.colorAccent, Theme.colorAccentLight, Theme.colorGoldText, Theme.colorAccent), null)
            canvas.drawCircle(cx, avatarRect.centerY(), size / 2f + AndroidUtilities.dpf(4f), ringPaint)
        }
        val bmp = avatarBmp
        if (bmp != null) {
            avatarPath.reset()
            avatarPath.addOval(avatarRect, Path.Direction.CW)
            canvas.save(); canvas.clipPath(avatarPath)
            canvas.drawBitmap(bmp, null, avatarRect, imgPaint)
            canvas.restore()
        } else {
            canvas.drawCircle(cx, avatarRect.centerY(), size / 2f, Theme.accentPaint)
            canvas.drawText(u.displayName.take(1), cx, avatarRect.centerY() + AndroidUtilities.dpf(11f), initialPaint)
        }

        namePaint.color = Theme.colorTextPrimary
        val nameY = avatarRect.bottom + AndroidUtilities.dpf(30f)
        canvas.drawText(u.displayName, cx, nameY, namePaint)
        if (u.isVerified || u.isTailorVerified) {
            CalteroIcons.drawVerifiedBadge(canvas, cx - namePaint.measureText(u.displayName) / 2f - AndroidUtilities.dpf(12f), nameY - AndroidUtilities.dpf(6f), AndroidUtilities.dpf(7f))
        }
        if (u.badgeTitle.isNotBlank()) {
            badgePaint.color = Theme.colorAccentLight
            canvas.drawText(u.badgeTitle, cx, nameY + AndroidUtilities.dpf(20f), badgePaint)
        }

        // Three counts in a row, right to left: posts, followers, following.
        val rowY = height - AndroidUtilities.dpf(40f)
        val colW = width / 3f
        val cols = listOf(posts to "پست", followers to "دنبال‌کننده", following to "دنبال‌شونده")
        cols.forEachIndexed { i, (count, label) ->
            val colCx = width - colW * (i + 0.5f)
            countPaint.color = Theme.colorTextPrimary
            canvas.drawText(AndroidUtilities.toPersianDigits(count.toString()), colCx, rowY, countPaint)
            labelPaint.color = Theme.colorTextSecondary
            canvas.drawText(label, colCx, rowY + AndroidUtilities.dpf(20f), labelPaint)
        }
        followersRect.set(colW, rowY - AndroidUtilities.dpf(28f), colW * 2f, height.toFloat())
        followingRect.set(0f, rowY - AndroidUtilities.dpf(28f), colW, height.toFloat())
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) return true
        if (event.action != MotionEvent.ACTION_UP) return false
        when {
            avatarRect.contains(event.x, event.y) -> onAvatarClick()
            followersRect.contains(event.x, event.y) -> onFollowersClick()
            followingRect.contains(event.x, event.y) -> onFollowingClick()
            else -> return true
        }
        AndroidUtilities.hapticClick(this)
        return true
    }
}
