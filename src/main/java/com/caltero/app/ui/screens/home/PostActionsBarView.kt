/*
 * Draws a fixed-height row of like, comment and save controls on a canvas and turns taps into the
 * three callbacks passed to the constructor. onDraw paints the icons and counts and also records
 * each control's hit rectangle, which onTouchEvent then tests on ACTION_UP, so taps can only match
 * after a draw. Like and save state live in private fields that the owner pushes back through
 * updateLikes and updateSaved, because a tap never changes them here.
 */
package com.caltero.app.ui.screens.home

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.view.MotionEvent
import android.view.View
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.CalteroIcons
import com.caltero.app.core.Theme

@SuppressLint("ViewConstructor")
class PostActionsBarView(
    context: Context,
    private var isLiked: Boolean,
    private var likesCount: Int,
    private val commentsCount: Int,
    private var isSaved: Boolean,
    private val onLikeTap: () -> Unit,
    private val onCommentTap: () -> Unit,
    private val onSaveTap: () -> Unit
) : View(context) {
    /**
     * Hit areas are rebuilt on every draw and stay empty until the first onDraw, so earlier taps
     * match nothing.
     */
    private val likeRect = RectF()
    private val commentRect = RectF()
    private val saveRect = RectF()
    /**
     * Right alignment makes each count end at its x position and grow leftward, away from its
     * icon, as digits are added.
     */
    private val countPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = AndroidUtilities.fontMedium
        textSize = AndroidUtilities.dpf(13f)
        color = Theme.colorTextSecondary
        textAlign = Paint.Align.RIGHT
    }

    /**
     * Callers apply the new state here after onLikeTap; invalidate schedules a redraw with the new
     * heart and count.
     */
    fun updateLikes(liked: Boolean, count: Int) {
        isLiked = liked; likesCount = count; invalidate()
    }
    fun updateSaved(saved: Boolean) { isSaved = saved; invalidate() }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is fixed at 52dp whatever the parent offers, while width takes the spec size as
        // is.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(52f))
    }

    // Right-to-left layout: like and comment from the right edge, save at the left edge.
    override fun onDraw(canvas: Canvas) {
        val y = height * .5f
        val center = width - AndroidUtilities.dpf(26f)
        val iconSize = AndroidUtilities.dpf(22f)
        // With a 360dp-wide view, center is 334dp and the like area spans 268 to 354dp, covering
        // the heart and the count to its left.
        likeRect.set(center - AndroidUtilities.dpf(66f), 0f, center + AndroidUtilities.dpf(20f), height.toFloat())
        CalteroIcons.drawHeart(canvas, center, y, iconSize, if (isLiked) Theme.colorDanger else Theme.colorTextPrimary, isLiked)
        canvas.drawText(AndroidUtilities.toPersianDigits(likesCount.toString()), center - AndroidUtilities.dpf(18f), y + AndroidUtilities.dpf(5f), countPaint)

        // In the same 360dp example, commentX is 244dp and the comment area spans 174 to 264dp,
        // leaving a 4dp strip before the like area where taps hit nothing.
        val commentX = center - AndroidUtilities.dpf(90f)
        commentRect.set(commentX - AndroidUtilities.dpf(70f), 0f, commentX + AndroidUtilities.dpf(20f), height.toFloat())
        CalteroIcons.drawChatBubble(canvas, commentX, y, AndroidUtilities.dpf(21f), Theme.colorTextPrimary)
        canvas.drawText(AndroidUtilities.toPersianDigits(commentsCount.toString()), commentX - AndroidUtilities.dpf(18f), y + AndroidUtilities.dpf(5f), countPaint)

        // Save is anchored to the left edge, so it does not move with width, and its 56dp area is
        // centered on the 28dp icon position.
        val saveX = AndroidUtilities.dpf(28f)
        saveRect.set(0f, 0f, AndroidUtilities.dpf(56f), height.toFloat())
        CalteroIcons.drawBookmark(canvas, saveX, y, AndroidUtilities.dpf(21f), if (isSaved) Theme.colorAccent else Theme.colorTextPrimary, isSaved)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning true for ACTION_DOWN is what makes the view receive the matching ACTION_UP.
        if (event.action == MotionEvent.ACTION_DOWN) return true
        if (event.action == MotionEvent.ACTION_UP) {
            AndroidUtilities.hapticClick(this)
            // Rects are tested in the order like, comment, save, and only the first match fires;
            // an UP outside all three calls no callback.
            when { likeRect.contains(event.x, event.y) -> onLikeTap(); commentRect.contains(event.x, event.y) -> onCommentTap(); saveRect.contains(event.x, event.y) -> onSaveTap() }
            return true
        }
        return false
    }
}
