package com.caltero.app.ui.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import com.caltero.app.R

/**
 * UI feedback utilities for haptic vibrations, double-tap animations,
 * clipboard interactions, and shimmer/loading pulsation effects.
 */
object UiFeedbackUtils {

    /**
     * Subtle one-shot haptic pulse
     */
    fun vibrateHaptic(context: Context, durationMs: Long = 30) {
        try {
            // Returns quietly when there is no vibrator; any exception, such as a missing VIBRATE
            // permission, is swallowed.
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            if (vibrator != null && vibrator.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    @Suppress("DEPRECATION")
                    vibrator.vibrate(durationMs)
                }
            }
        } catch (e: Exception) {
            // Ignore haptic errors gracefully
        }
    }

    /**
     * Slightly longer haptic pulse for long-press actions
     */
    fun vibrateLongPress(context: Context) {
        vibrateHaptic(context, 45)
    }

    /**
     * Physical double-pulse haptic feedback for successful copy/save actions
     */
    fun vibrateSuccess(context: Context) {
        try {
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            if (vibrator != null && vibrator.hasVibrator()) {
                // Offsets of on/off segments in ms: 25 ms at 180, a 60 ms gap, then 35 ms at 240
                // amplitude; the first 0 means start at once.
                val delays = longArrayOf(0, 25, 60, 35)
                val amplitudes = intArrayOf(0, 180, 0, 240)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // A repeat index of -1 plays the waveform once.
                    vibrator.vibrate(VibrationEffect.createWaveform(delays, amplitudes, -1))
                } else {
                    // Older devices ignore amplitudes; even entries are pauses and odd entries
                    // buzz, giving the same timing at full strength.
                    @Suppress("DEPRECATION")
                    vibrator.vibrate(delays, -1)
                }
            }
        } catch (e: Exception) {
            // If the waveform call throws, a single 35 ms pulse stands in, which itself swallows
            // errors.
            vibrateHaptic(context, 35)
        }
    }

    /**
     * Copy text to clipboard and trigger a success haptic wave.
     */
    fun copyToClipboard(context: Context, text: String, toastMessage: String = "متن در حافظه کپی شد") {
        try {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            val clip = ClipData.newPlainText("caltero_text", text)
            // A missing clipboard service skips the copy yet still shows success feedback.
            clipboard?.setPrimaryClip(clip)
            
            // Success haptic double wave
            vibrateSuccess(context)
            
            Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(context, "خطا در کپی کردن متن", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Display a heart double-tap overlay animation on a container.
     */
    fun showDoubleTapHeart(container: FrameLayout) {
        val context = container.context
        vibrateHaptic(context, 35)

        // Create heart image over custom layout
        val heartView = ImageView(context).apply {
            // 90 dp converted to pixels; at density 3.0 this is 270 px.
            val size = (90 * context.resources.displayMetrics.density).toInt()
            layoutParams = FrameLayout.LayoutParams(size, size).apply {
                gravity = Gravity.CENTER
            }
            setImageResource(R.drawable.ic_heart)
            setColorFilter(Color.parseColor("#ec4899"), PorterDuff.Mode.SRC_IN) // Bright vibrant pink
            scaleX = 0f
            scaleY = 0f
            alpha = 0f
        }

        container.addView(heartView)

        // Grows past full size to 1.4 then settles at 1.0 over 450 ms; the overshoot interpolator
        // exaggerates the bounce.
        val scaleX = ObjectAnimator.ofFloat(heartView, "scaleX", 0f, 1.4f, 1f).apply {
            duration = 450
            interpolator = OvershootInterpolator(2.2f)
        }
        val scaleY = ObjectAnimator.ofFloat(heartView, "scaleY", 0f, 1.4f, 1f).apply {
            duration = 450
            interpolator = OvershootInterpolator(2.2f)
        }
        val alphaIn = ObjectAnimator.ofFloat(heartView, "alpha", 0f, 1f).apply {
            duration = 200
        }
        val alphaOut = ObjectAnimator.ofFloat(heartView, "alpha", 1f, 0f).apply {
            duration = 300
            // Fade-out runs 650 to 950 ms, the longest child, so the set ends and the view is
            // removed only after it vanishes.
            startDelay = 650
        }

        val animatorSet = AnimatorSet().apply {
            playTogether(scaleX, scaleY, alphaIn, alphaOut)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Runs on cancel as well, so each tap's heart is always removed from the
                    // container.
                    container.removeView(heartView)
                }
            })
        }
        animatorSet.start()
    }

    /**
     * Pulse the alpha of skeleton loaders to simulate a shimmer / loading effect.
     */
    fun startShimmerAnimation(skeletonViews: List<View>): ValueAnimator {
        // Alpha oscillates between 0.35 and 0.85, 850 ms per direction.
        val animator = ValueAnimator.ofFloat(0.35f, 0.85f).apply {
            duration = 850
            repeatMode = ValueAnimator.REVERSE
            // Never stops by itself; the caller must cancel the returned animator or it keeps
            // updating the views.
            repeatCount = ValueAnimator.INFINITE
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animation ->
                val alpha = animation.animatedValue as Float
                skeletonViews.forEach { it.alpha = alpha }
            }
        }
        animator.start()
        return animator
    }
}
