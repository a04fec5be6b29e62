package com.caltero.app.glass.motion

import android.graphics.Rect
import android.util.Property
import android.view.View
import android.view.ViewGroup
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

/**
 * Glass Morph Transition
 *
 * Morphs a collapsed view (eg. a pill) into an expanded view by scaling, translating,
 * and fading — giving a premium spatial "blasting out of a glass" effect.
 */
class GlassMorphTransition(
    private val originView: View,
    private val expandedView: View,
    private val container: ViewGroup
) {
    private val originRect = Rect()
    private val expandedRect = Rect()

    init {
        // Origin bounds are captured once here; expand reuses them, so moving the origin later
        // needs collapse (which refreshes) or a new instance.
        originView.getGlobalVisibleRect(originRect)
    }

    fun expand(onComplete: (() -> Unit)? = null) {
        expandedView.visibility = View.VISIBLE

        // Position it exactly on top of the origin view before applying transforms
        expandedView.post {
            expandedView.getGlobalVisibleRect(expandedRect)

            // Scale that shrinks the expanded view to the origin's size; coerceAtLeast(1) avoids
            // division by zero when a rect is empty or offscreen.
            val scaleX = originRect.width().toFloat() / expandedRect.width().coerceAtLeast(1)
            val scaleY = originRect.height().toFloat() / expandedRect.height().coerceAtLeast(1)
            // Translation moves the expanded center onto the origin center; springing to 0 then
            // restores its layout position.
            val transX = originRect.centerX().toFloat() - expandedRect.centerX()
            val transY = originRect.centerY().toFloat() - expandedRect.centerY()

            expandedView.scaleX = scaleX
            expandedView.scaleY = scaleY
            expandedView.translationX = transX
            expandedView.translationY = transY
            expandedView.alpha = 0.5f

            // Spring out
            animateSpring(expandedView, View.SCALE_X, 1f)
            animateSpring(expandedView, View.SCALE_Y, 1f)
            animateSpring(expandedView, View.TRANSLATION_X, 0f)
            // Only the TRANSLATION_Y spring reports completion; the other three springs may still
            // be settling when onComplete runs.
            animateSpring(expandedView, View.TRANSLATION_Y, 0f) {
                onComplete?.invoke()
            }

            // Alpha fade in
            expandedView.animate()
                .alpha(1f)
                .setDuration(180)
                .start()
        }
    }

    fun collapse(onComplete: (() -> Unit)? = null) {
        originView.getGlobalVisibleRect(originRect)
        expandedView.getGlobalVisibleRect(expandedRect)

        val targetScaleX = originRect.width().toFloat() / expandedRect.width().coerceAtLeast(1)
        val targetScaleY = originRect.height().toFloat() / expandedRect.height().coerceAtLeast(1)
        val targetTransX = originRect.centerX().toFloat() - expandedRect.centerX()
        val targetTransY = originRect.centerY().toFloat() - expandedRect.centerY()

        // Spring collapse
        animateSpring(expandedView, View.SCALE_X, targetScaleX)
        animateSpring(expandedView, View.SCALE_Y, targetScaleY)
        animateSpring(expandedView, View.TRANSLATION_X, targetTransX)
        // GONE is applied when the TRANSLATION_Y spring ends, independent of the 220 ms fade.
        animateSpring(expandedView, View.TRANSLATION_Y, targetTransY) {
            expandedView.visibility = View.GONE
            onComplete?.invoke()
        }

        // Alpha fade out
        expandedView.animate()
            .alpha(0f)
            .setDuration(220)
            .start()
    }

    private fun animateSpring(
        view: View,
        property: Property<View, Float>,
        targetValue: Float,
        onEnd: (() -> Unit)? = null
    ) {
        // Wraps the platform View Property so SpringAnimation can drive it.
        val compatProperty = object : FloatPropertyCompat<View>(property.name) {
            override fun getValue(v: View): Float {
                return property.get(v)
            }

            override fun setValue(v: View, value: Float) {
                property.set(v, value)
            }
        }

        val springAnim = SpringAnimation(view, compatProperty)
        springAnim.spring = SpringForce(targetValue).apply {
            // Stiffness 200 and damping 0.5 give a visible overshoot before settling.
            stiffness = 200f
            dampingRatio = 0.5f
        }
        
        if (onEnd != null) {
            springAnim.addEndListener { _, _, _, _ -> onEnd() }
        }
        springAnim.start()
    }
}
