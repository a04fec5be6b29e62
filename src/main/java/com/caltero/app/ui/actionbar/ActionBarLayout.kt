/*
 * Hosts a stack of screen fragments as full-size child views, creating each fragment's view when
 * it is pushed and destroying it when it is popped. Transitions are spring animations on the top
 * view's translationX: a push slides the new view in from the left edge, a pop slides it back out,
 * and the view beneath is offset by up to 22% of the width. An edge swipe is detected in
 * onInterceptTouchEvent, then driven in onTouchEvent, and ends either in a pop or a spring back.
 * drawChild dims the view beneath the top one and draws an edge shadow while the top view is
 * shifted. The running transition is kept in activeSpring, and push, programmatic pop and
 * clearStack cancel it before starting.
 */
package com.caltero.app.ui.actionbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout

import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.Theme

import kotlin.math.abs

/**
 * Фрагментный контейнер. Хранит стек фрагментов и умеет
 * анимировать push/pop + жест свайпа назад по краю экрана.
 */
class ActionBarLayout(context: Context) : FrameLayout(context) {

    /**
     * The last element is the screen on top and index size - 2 is the one revealed by a pop or
     * swipe; child views are added in the same order, so later ones draw above earlier ones.
     */
    private val fragmentsStack = ArrayList<BaseFragment>()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private var startX = 0f
    private var startY = 0f
    /**
     * maybeStartSwipe is set on ACTION_DOWN near an edge; trackingSwipe becomes true once the move
     * passes the slop and is mostly horizontal, and from then on onTouchEvent moves the views.
     */
    private var trackingSwipe = false
    private var maybeStartSwipe = false
    /**
     * The last clamped drag offset, read on release to choose between pop and spring-back.
     */
    private var dragTranslationX = 0f
    private var velocityTracker: VelocityTracker? = null
    private var activeSpring: SpringAnimation? = null

    private val scrimPaint = Paint()
    private val shadowPaint = Paint()
    /**
     * Created on the first shadow draw and then reused, so its 18dp width is fixed at that moment.
     */
    private var shadowShader: LinearGradient? = null

    init {
        setWillNotDraw(false)
        setBackgroundColor(Theme.colorBg)
    }

    // Attached layouts, latest last: LaunchActivity's calls act on the one on screen, whichever
    // activity hosts it.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Removing before adding moves a re-attached layout to the end without a duplicate entry.
        attached.remove(this)
        attached.add(this)
    }

    override fun onDetachedFromWindow() {
        attached.remove(this)
        super.onDetachedFromWindow()
    }

    companion object {
        internal val attached = ArrayList<ActionBarLayout>()
    }

    val stackSize get() = fragmentsStack.size
    val currentFragment: BaseFragment? get() = fragmentsStack.lastOrNull()

    /**
     * Replaces the whole stack with no animation; if onFragmentCreate returns false, the stack is
     * left empty.
     */
    fun setRootFragment(fragment: BaseFragment) {
        clearStack()
        if (!fragment.onFragmentCreate()) return
        fragment.parentLayout = this
        val v = fragment.createView(context)
        fragment.fragmentView = v
        fragmentsStack.add(fragment)
        addView(v, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        fragment.onResume()
    }

    fun presentFragment(fragment: BaseFragment, removeLast: Boolean = false) {
        // Cancelling a spring runs its end listeners, so an unfinished pop or push completes
        // before this push begins.
        activeSpring?.cancel()
        if (!fragment.onFragmentCreate()) return
        val prev = fragmentsStack.lastOrNull()
        prev?.onPause()

        fragment.parentLayout = this
        val v = fragment.createView(context)
        fragment.fragmentView = v
        // A clickable view consumes touches, so taps on the new screen do not reach the screen
        // beneath it.
        v.isClickable = true
        v.isFocusable = true

        // The replaced fragment is destroyed at once; with the default onFragmentDestroy its
        // fragmentView becomes null, so the listeners below do not shift it.
        if (removeLast && prev != null) {
            fragmentsStack.removeAt(fragmentsStack.lastIndex)
            prev.fragmentView?.let { removeView(it) }
            prev.onFragmentDestroy()
        }
        fragmentsStack.add(fragment)
        addView(v, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        // Falls back to the display width when the layout has not been measured yet.
        val width = if (width > 0) width else resources.displayMetrics.widthPixels
        v.translationX = -width.toFloat()

        val fragmentSpring = SpringAnimation(v, DynamicAnimation.TRANSLATION_X, 0f).apply {
            spring = SpringForce(0f).apply {
                stiffness = 520f
                dampingRatio = 0.88f
            }
            addUpdateListener { _, value, _ ->
                val layoutWidth = this@ActionBarLayout.width.coerceAtLeast(1).toFloat()
                // For example, with width 1080 and value -540 the fraction is 0.5, so the previous
                // view sits at 1080 * 0.22 * 0.5 = 118.8 px and reaches 237.6 px when the new view
                // arrives.
                val translationFrac = (1f - (abs(value) / layoutWidth).coerceIn(0f, 1f))
                // prev fragment shifts slightly as the new one slides in
                prev?.fragmentView?.translationX = layoutWidth * 0.22f * translationFrac
                invalidate()
            }
            addEndListener { _, _, _, _ ->
                prev?.fragmentView?.translationX = 0f
                // Hiding the covered view stops it from being drawn; a pop or a swipe makes it
                // visible again.
                if (fragmentsStack.size > 1) prev?.fragmentView?.visibility = GONE
                // onResume runs only after the slide ends or is cancelled.
                fragment.onResume()
                invalidate()
            }
        }
        activeSpring = fragmentSpring
        fragmentSpring.start()
    }

    /** Called when the root fragment asks to close, for a layout hosted inside another screen. */
    var onRootClose: (() -> Unit)? = null

    /**
     * Returns false at the root, after calling onRootClose, or when the top fragment has no view;
     * otherwise returns true.
     */
    fun closeLastFragment(animated: Boolean = true): Boolean {
        // The root fragment is never popped; its host may close the layout instead.
        if (fragmentsStack.size <= 1) {
            onRootClose?.invoke()
            return false
        }
        activeSpring?.cancel()
        val toRemove = fragmentsStack.last()
        val previous = fragmentsStack[fragmentsStack.size - 2]
        val view = toRemove.fragmentView ?: return false
        val previousView = previous.fragmentView
        // The previous view has to be visible before the top view starts moving off it.
        previousView?.visibility = VISIBLE

        if (!animated) {
            completePop(toRemove, previous)
            return true
        }
        val width = if (width > 0) width else resources.displayMetrics.widthPixels
        // The top view moves to -width, the reverse of a push.
        val spring = SpringAnimation(view, DynamicAnimation.TRANSLATION_X, -width.toFloat()).apply {
            spring = SpringForce(-width.toFloat()).apply {
                stiffness = 540f
                dampingRatio = 0.92f
            }
            addUpdateListener { _, value, _ ->
                val layoutWidth = this@ActionBarLayout.width.coerceAtLeast(1).toFloat()
                // At the start the top view is at 0, so frac is 1 and the previous view begins 22%
                // to the right, then slides back to 0 as the top view leaves.
                val frac = (1f - (abs(value) / layoutWidth).coerceIn(0f, 1f))
                previousView?.translationX = layoutWidth * 0.22f * frac
                invalidate()
            }
            addEndListener { _, _, _, _ -> completePop(toRemove, previous) }
        }
        activeSpring = spring
        spring.start()
        return true
    }

    /**
     * Pauses, detaches and destroys the top fragment, removes it from the stack by identity, then
     * shows, re-centres and resumes the one below.
     */
    private fun completePop(top: BaseFragment, prev: BaseFragment) {
        top.onPause()
        top.fragmentView?.let { removeView(it) }
        top.onFragmentDestroy()
        fragmentsStack.remove(top)
        prev.fragmentView?.visibility = VISIBLE
        prev.fragmentView?.translationX = 0f
        prev.onResume()
        invalidate()
    }

    /**
     * Возвращает true если событие "назад" обработано.
     */
    fun onBackPressed(): Boolean {
        val current = fragmentsStack.lastOrNull() ?: return false
        // A fragment returning false consumes the back event without being closed.
        if (!current.onBackPressed()) return true
        if (fragmentsStack.size > 1) {
            closeLastFragment(true)
            return true
        }
        // At the root the caller decides what back does.
        return false
    }

    /** Уведомить все фрагменты о смене темы. */
    fun notifyThemeChanged() {
        setBackgroundColor(Theme.colorBg)
        // Every stacked fragment is notified, including the hidden ones.
        fragmentsStack.forEach { it.onThemeChanged() }
        invalidate()
    }

    fun clearStack() {
        activeSpring?.cancel()
        // Pauses and destroys each fragment from the bottom up, including ones already paused.
        fragmentsStack.forEach {
            it.onPause()
            it.onFragmentDestroy()
        }
        fragmentsStack.clear()
        removeAllViews()
    }

    // ---------- swipe-back gesture ----------

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The gesture only starts when there is a screen to reveal and the top fragment allows it.
        if (fragmentsStack.size <= 1) return false
        val current = fragmentsStack.lastOrNull() ?: return false
        if (!current.isSwipeBackEnabled) return false
        val action = ev.actionMasked
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x; startY = ev.y
                trackingSwipe = false
                // only recognise swipes starting near the left or right edge
                maybeStartSwipe = ev.x <= AndroidUtilities.dpf(48f) || ev.x >= width - AndroidUtilities.dpf(48f)
                // Releases any tracker left over from an earlier gesture.
                velocityTracker?.recycle()
                velocityTracker = VelocityTracker.obtain()
                velocityTracker?.addMovement(ev)
            }
            MotionEvent.ACTION_MOVE -> {
                if (!maybeStartSwipe) return false
                velocityTracker?.addMovement(ev)
                val dx = ev.x - startX
                val dy = ev.y - startY
                // The move must exceed the touch slop and be at least 1.4 times its vertical
                // distance; dx 30 with dy 20 passes, because 30 > 28.
                if (abs(dx) > touchSlop && abs(dx) > abs(dy) * 1.4f) {
                    trackingSwipe = true
                    // reveal the previous fragment underneath right away
                    fragmentsStack[fragmentsStack.size - 2].fragmentView?.visibility = View.VISIBLE
                    // Returning true takes over the touch stream, so later events go to
                    // onTouchEvent; startX stays at the down position, so the drag also counts the
                    // slop distance.
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                maybeStartSwipe = false
                trackingSwipe = false
            }
        }
        return trackingSwipe
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (trackingSwipe && fragmentsStack.size > 1) {
            val top = fragmentsStack.last().fragmentView ?: return false
            val prevV = fragmentsStack[fragmentsStack.size - 2].fragmentView
            val width = (width.coerceAtLeast(1)).toFloat()
            when (ev.actionMasked) {
                MotionEvent.ACTION_MOVE -> {
                    velocityTracker?.addMovement(ev)
                    // For example, with width 1000 and a drag of +400, frac is 0.4 and the
                    // previous view sits at -(0.6 * 1000 * 0.22) = -132 px, coming from the
                    // opposite side.
                    dragTranslationX = (ev.x - startX).coerceIn(-width, width)
                    top.translationX = dragTranslationX
                    val frac = (abs(dragTranslationX) / width).coerceIn(0f, 1f)
                    prevV?.translationX = (1f - frac) * width * 0.22f * (if (dragTranslationX < 0) 1f else -1f)
                    invalidate()
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    velocityTracker?.addMovement(ev)
                    // Units of 1000 give the velocity in pixels per second.
                    velocityTracker?.computeCurrentVelocity(1000)
                    val vx = velocityTracker?.xVelocity ?: 0f
                    velocityTracker?.recycle(); velocityTracker = null
                    trackingSwipe = false; maybeStartSwipe = false

                    // The swipe commits past 32% of the width or at more than 950 px/s, and the
                    // top view then leaves toward the side it was dragged to.
                    val dragged = abs(dragTranslationX) > width * 0.32f || abs(vx) > 950f
                    val top2 = fragmentsStack.last()
                    val prev2 = fragmentsStack[fragmentsStack.size - 2]
                    val target = if (dragged) (if (dragTranslationX < 0) -width else width) else 0f
                    val spring = SpringAnimation(top, DynamicAnimation.TRANSLATION_X, target).apply {
                        spring = SpringForce(target).apply {
                            stiffness = 520f
                            dampingRatio = 0.9f
                        }
                        addUpdateListener { _, value, _ ->
                            val f = (abs(value) / width).coerceIn(0f, 1f)
                            prevV?.translationX = (1f - f) * width * 0.22f * (if (value < 0) 1f else -1f)
                            invalidate()
                        }
                        addEndListener { _, _, _, _ ->
                            if (dragged) {
                                // Commits the pop only when the spring ends.
                                completePop(top2, prev2)
                            } else {
                                top.translationX = 0f
                                prevV?.translationX = 0f
                                // On spring-back both views are restored and the revealed view is
                                // hidden again.
                                prevV?.visibility = GONE
                                invalidate()
                            }
                        }
                    }
                    activeSpring = spring
                    spring.start()
                }
            }
            return true
        }
        return super.onTouchEvent(ev)
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        val res = super.drawChild(canvas, child, drawingTime)
        // dim the fragment below the top one and draw an edge shadow while the top one is shifted
        if (fragmentsStack.size > 1) {
            val incoming = fragmentsStack[fragmentsStack.size - 2].fragmentView
            val top = fragmentsStack.last().fragmentView
            // Drawing right after the view beneath the top one places the scrim and shadow below
            // the top view but above everything else.
            if (child === incoming && top != null) {
                val tx = top.translationX
                // Skips the overlay while the top view is settled at its resting position.
                if (abs(tx) > 0.5f) {
                    val frac = (1f - (abs(tx) / width.coerceAtLeast(1)).coerceIn(0f, 1f))
                    // Alpha is at most 110 of 255 and fades as the top view moves away; tx 540 of
                    // 1080 gives 55, which is black at that alpha.
                    scrimPaint.color = ((frac * 110).toInt() shl 24)
                    canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), scrimPaint)
                    val shadowWidth = AndroidUtilities.dpf(18f)
                    if (shadowShader == null) {
                        shadowShader = LinearGradient(
                            0f, 0f, shadowWidth, 0f,
                            0x44000000, 0x00000000,
                            Shader.TileMode.CLAMP,
                        )
                        shadowPaint.shader = shadowShader
                    }
                    canvas.save()
                    // For a rightward shift the strip sits just left of the top view's left edge;
                    // for a leftward shift it starts at the top view's right edge, tx + width.
                    val edge = if (tx > 0) tx - shadowWidth else tx + width
                    canvas.translate(edge, 0f)
                    canvas.drawRect(0f, 0f, shadowWidth, height.toFloat(), shadowPaint)
                    canvas.restore()
                }
            }
        }
        return res
    }
}
