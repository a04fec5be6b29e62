package com.caltero.app.ui.utils

import android.content.Context
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.caltero.app.CalteroApiClient

/**
 * Controls the overlay loading indicator for blocking requests.
 * Cancels active API calls when the overlay is tapped.
 */
class LoadingManager(
    private val context: Context,
    private val overlay: FrameLayout,
    private val card: View,
    private val spinner: ProgressBar,
    private val tvMessage: TextView,
    private val topProgress: ProgressBar
) {
    /**
     * Null when no overlay is up or the screen gave no cancel callback; cleared before it runs so
     * it fires at most once.
     */
    private var activeCancelAction: (() -> Unit)? = null

    init {
        // Tapping anywhere on the overlay or card triggers cancellation
        overlay.setOnClickListener {
            cancelActiveTask()
        }
        card.setOnClickListener {
            cancelActiveTask()
        }
    }

    /**
     * A fading-out overlay stays VISIBLE until its end action runs, so near-zero alpha also counts
     * as hidden and taps during the fade are ignored.
     */
    fun isShowing(): Boolean = overlay.visibility == View.VISIBLE && overlay.alpha > 0.1f

    /**
     * Display loading overlay and specify what happens if user cancels
     */
    fun showLoading(message: String = "در حال ارتباط با سرور...", onCancel: (() -> Unit)? = null) {
        // Replaces any earlier callback without running it, so a second showLoading call drops the
        // first screen's cancel action.
        activeCancelAction = onCancel
        tvMessage.text = message
        
        overlay.visibility = View.VISIBLE
        // Restarts the fade from fully transparent even when the overlay is already up; cancelling
        // first keeps a pending hide from setting GONE afterwards.
        overlay.alpha = 0f
        overlay.animate().cancel()
        overlay.animate()
            .alpha(1.0f)
            .setDuration(180)
            .setInterpolator(DecelerateInterpolator())
            .start()
            
        card.scaleX = 0.85f
        card.scaleY = 0.85f
        card.animate().cancel()
        card.animate()
            .scaleX(1.0f)
            .scaleY(1.0f)
            .setDuration(220)
            .setInterpolator(OvershootInterpolator(1.2f))
            .start()
    }

    /**
     * Hide loading overlay animatedly
     */
    fun hideLoading() {
        // Cleared even when already hidden, so a stale callback can never run on a later tap.
        activeCancelAction = null
        if (overlay.visibility != View.VISIBLE) return

        overlay.animate().cancel()
        overlay.animate()
            .alpha(0f)
            .setDuration(160)
            .setInterpolator(DecelerateInterpolator())
            .withEndAction {
                overlay.visibility = View.GONE
            }
            .start()
    }

    /**
     * Triggered when the user taps the overlay. Cancels core loading states.
     */
    fun cancelActiveTask() {
        if (!isShowing()) return

        // Taken and cleared before invoking, so a callback that re-enters cancelActiveTask or
        // showLoading sees no pending action.
        val task = activeCancelAction
        activeCancelAction = null

        // 1. Cancel any active API requests
        CalteroApiClient.getInstance(context).cancelActiveRequests()

        // 2. Trigger the cancellation callback provided from the screen
        task?.let {
            // A throwing callback must not stop the overlay from hiding below.
            try {
                it.invoke()
            } catch (e: Exception) {
                // Ignore any callback disposal exceptions
            }
        }

        // 3. Hide overlay and give haptic feedback
        hideLoading()
        UiFeedbackUtils.vibrateHaptic(context, 25)
        Toast.makeText(context, "بارگذاری لغو شد", Toast.LENGTH_SHORT).show()
    }

    /**
     * Show or hide the top progress bar
     */
    fun showTopProgress(show: Boolean) {
        topProgress.visibility = if (show) View.VISIBLE else View.GONE
    }
}
