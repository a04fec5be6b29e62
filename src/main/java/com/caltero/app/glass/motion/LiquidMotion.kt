package com.caltero.app.glass.motion

import android.view.View
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import com.caltero.app.glass.core.SpecularHighlightController
import kotlin.jvm.JvmStatic

/**
 * Liquid Motion System
 *
 * Provides premium Liquid Glass-style spring motion effects:
 * - Liquid press feedback (spring scale on touch)
 * - Specular light highlight tracking on your finger
 * - Spring-based translations (translate to offset coordinates)
 * - Rubber band scroll interpolation
 */
object LiquidMotion {

    /** Default damping ratio for bouncy springs */
    const val DEFAULT_DAMPING = 0.5f

    /** Default stiffness for snappy touch response */
    const val DEFAULT_STIFFNESS = 200f

    /**
     * Attaches liquid press feedback to a view, scaling it to [targetScale] when touched
     * with a spring bounce, and moving the specular highlight.
     */
    @JvmStatic
    fun attachPressFeedback(
        view: View,
        targetScale: Float = 1.08f,
        stiffness: Float = DEFAULT_STIFFNESS,
        dampingRatio: Float = DEFAULT_DAMPING
    ) {
        // Pressed scale is targetScale (1.08 by default, so the view grows), released scale 1.0;
        // "min" is simply the pressed value.
        val min = targetScale
        val max = 1.0f

        // Springs are created once and reused, so animateToFinalPosition retargets smoothly
        // mid-motion.
        val springX = SpringAnimation(view, SpringAnimation.SCALE_X)
        springX.spring = SpringForce(max).apply {
            this.stiffness = stiffness
            this.dampingRatio = dampingRatio
        }

        val springY = SpringAnimation(view, SpringAnimation.SCALE_Y)
        springY.spring = SpringForce(max).apply {
            this.stiffness = stiffness
            this.dampingRatio = dampingRatio
        }

        val controller = SpecularHighlightController.get(view.context)

        view.setOnTouchListener { v, event ->
            val touchX = (event.x / v.width.coerceAtLeast(1)).coerceIn(0f, 1f)
            val touchY = (event.y / v.height.coerceAtLeast(1)).coerceIn(0f, 1f)

            when (event.actionMasked) {
                android.view.MotionEvent.ACTION_DOWN -> {
                    controller.onTouchInteraction(touchX, touchY, true)
                    springX.animateToFinalPosition(min)
                    springY.animateToFinalPosition(min)
                }
                android.view.MotionEvent.ACTION_UP -> {
                    controller.onTouchInteraction(touchX, touchY, false)
                    springX.animateToFinalPosition(max)
                    springY.animateToFinalPosition(max)
                    // performClick runs on every UP, even when the finger was released outside the
                    // view.
                    v.performClick()
                }
                android.view.MotionEvent.ACTION_MOVE -> {
                    controller.onTouchInteraction(touchX, touchY, true)
                }
                android.view.MotionEvent.ACTION_CANCEL -> {
                    controller.onTouchInteraction(touchX, touchY, false)
                    springX.animateToFinalPosition(max)
                    springY.animateToFinalPosition(max)
                }
            }
            // Returning true consumes all events, so the view's own touch handling and click
            // listeners run only through performClick.
            true
        }
    }

    /**
     * Calculates the rubber band effect when scrolling out of bounds.
     *
     * @param delta the scroll delta distance
     * @param dimension dimension of the view (width or height)
     * @return the dampened scroll offset
     */
    @JvmStatic
    fun calculateRubberBandOffset(delta: Float, dimension: Float): Float {
        val absDelta = Math.abs(delta)
        val sign = Math.signum(delta)
        val resistance = 0.55f
        // Offset approaches dimension but never reaches it; e.g. delta=200, dimension=400: 1 -
        // 1/(0.275+1) ≈ 0.216, so about 86 px.
        return sign * ((1f - (1f / (((absDelta * resistance) / dimension.coerceAtLeast(1f)) + 1f))) * dimension)
    }

    /**
     * Applies a spring-based translation to a view.
     */
    @JvmStatic
    fun springTranslate(
        view: View,
        targetX: Float,
        targetY: Float,
        stiffness: Float = DEFAULT_STIFFNESS,
        dampingRatio: Float = DEFAULT_DAMPING
    ) {
        // Each call creates new springs without cancelling earlier ones on the same view.
        val springX = SpringAnimation(view, SpringAnimation.TRANSLATION_X)
        springX.spring = SpringForce(targetX).apply {
            this.stiffness = stiffness
            this.dampingRatio = dampingRatio
        }
        springX.start()

        val springY = SpringAnimation(view, SpringAnimation.TRANSLATION_Y)
        springY.spring = SpringForce(targetY).apply {
            this.stiffness = stiffness
            this.dampingRatio = dampingRatio
        }
        springY.start()
    }
}
