package com.caltero.app.glass.contrast

import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.widget.TextView
import com.caltero.app.glass.core.NativeLiquidGlassBridge
import com.caltero.app.glass.theme.LiquidGlassTheme
import kotlin.jvm.JvmStatic
import kotlin.math.max
import kotlin.math.min

/**
 * Luminance-based adaptive contrast engine.
 * Detects whether the backdrop is light or dark and picks text colors,
 * shadows and scrim colors aimed at a 4.5:1 contrast ratio.
 */
object LegibilityEngine {
    private const val MIN_NORMAL_TEXT_CONTRAST = 4.5f
    private const val MIN_LARGE_TEXT_CONTRAST = 3.0f
    private const val THROTTLE_INTERVAL_MS = 200L

    /**
     * Plain fields with no locking, so the cache expects calls from one thread.
     */
    private var lastSampleTimeMs = 0L
    private var cachedResult: ContrastResult? = null

    // Liquid Glass text color tokens (ARGB int format)
    // On DARK glass (low luma background): use white variants
    val TEXT_PRIMARY_DARK   = 0xFFF8FAFC.toInt()   // near-white
    val TEXT_SECONDARY_DARK = 0xFF94A3B8.toInt()    // cool grey
    // On LIGHT glass (high luma background): use dark variants
    val TEXT_PRIMARY_LIGHT  = 0xFF0F172A.toInt()    // near-black
    val TEXT_SECONDARY_LIGHT= 0xFF475569.toInt()    // slate

    // Scrim: minimal overlay to boost contrast without hiding backdrop
    val SCRIM_DARK          = 0x5A000000.toInt()    // black @ 35%
    val SCRIM_LIGHT         = 0x5AFFFFFF.toInt()    // white @ 35%

    /**
     * Contrast evaluation result.
     */
    data class ContrastResult(
        val primaryTextColor: Int,
        val secondaryTextColor: Int,
        val requiresScrim: Boolean,
        val recommendedScrimColor: Int
    )

    /**
     * Calculates the contrast ratio between two relative luminance values.
     */
    @JvmStatic
    fun calculateContrastRatio(luma1: Float, luma2: Float): Float {
        val l1 = max(luma1, luma2)
        val l2 = min(luma1, luma2)
        // The 0.05 offset keeps the ratio finite when the darker luma is zero; equal inputs give
        // exactly 1.0.
        return (l1 + 0.05f) / (l2 + 0.05f)
    }

    /**
     * Evaluates backdrop luminance and determines legibility-safe colors.
     * Results are cached and reused for THROTTLE_INTERVAL_MS.
     */
    @JvmStatic
    fun evaluateContrast(
        backdrop: Bitmap?,
        left: Int, top: Int, width: Int, height: Int
    ): ContrastResult {
        // Fallback for Reduce Transparency preferences
        if (LiquidGlassTheme.isReduceTransparency) {
            // Reduce Transparency always yields light text with no scrim, skipping sampling and
            // the cache.
            return ContrastResult(
                TEXT_PRIMARY_DARK,
                TEXT_SECONDARY_DARK,
                requiresScrim = false,
                recommendedScrimColor = SCRIM_DARK
            )
        }

        val now = SystemClock.uptimeMillis()
        // The cache is shared across every caller and region, so within 200 ms a different view or
        // bitmap gets the previous result unchanged.
        cachedResult?.let { cached ->
            if (now - lastSampleTimeMs < THROTTLE_INTERVAL_MS) {
                return cached
            }
        }

        // This fallback is returned without touching the cache or the sample time, so the next
        // valid call samples at once.
        if (backdrop == null || backdrop.isRecycled || width <= 0 || height <= 0) {
            return ContrastResult(TEXT_PRIMARY_DARK, TEXT_SECONDARY_DARK, false, SCRIM_DARK)
        }

        // Native luminance sampling
        val stats = NativeLiquidGlassBridge.sampleLuminance(backdrop, left, top, width, height, 4)
        val avgLuma = stats[0]
        val stdDev = stats[1]

        // White is modeled as luma 0.95 and black as 0.05, so for avgLuma 0.5 white gives 1.0/0.55
        // ≈ 1.82 and black gives 0.55/0.10 = 5.5, which picks dark text.
        val whiteContrast = calculateContrastRatio(0.95f, avgLuma)
        val blackContrast = calculateContrastRatio(0.05f, avgLuma)

        // Ties go to the dark-backdrop branch and its light text colors.
        val isDarkBackdrop = whiteContrast >= blackContrast

        val primary = if (isDarkBackdrop) TEXT_PRIMARY_DARK else TEXT_PRIMARY_LIGHT
        val secondary = if (isDarkBackdrop) TEXT_SECONDARY_DARK else TEXT_SECONDARY_LIGHT

        val bestContrast = max(whiteContrast, blackContrast)
        // A scrim is flagged either when the backdrop is busy (luma spread above 0.08) or when
        // even the better text choice stays under 4.5:1.
        val requiresScrim = stdDev > 0.08f || bestContrast < MIN_NORMAL_TEXT_CONTRAST
        val scrim = if (isDarkBackdrop) SCRIM_DARK else SCRIM_LIGHT

        val result = ContrastResult(
            primaryTextColor = primary,
            secondaryTextColor = secondary,
            requiresScrim = requiresScrim,
            recommendedScrimColor = scrim
        )

        cachedResult = result
        lastSampleTimeMs = now
        return result
    }

    /**
     * Helper to apply the calculated contrast styles directly on TextView.
     */
    @JvmStatic
    fun applyToTextView(
        textView: TextView,
        backdrop: Bitmap?,
        viewLeft: Int,
        viewTop: Int,
        viewWidth: Int,
        viewHeight: Int
    ) {
        val contrast = evaluateContrast(backdrop, viewLeft, viewTop, viewWidth, viewHeight)
        textView.setTextColor(contrast.primaryTextColor)

        if (contrast.requiresScrim) {
            // Apply a subtle text shadow as an optical scrim
            val shadowColor = if (contrast.primaryTextColor == TEXT_PRIMARY_DARK) Color.BLACK else Color.WHITE
            textView.setShadowLayer(3f, 0f, 1f, shadowColor)
        } else {
            // A zero radius clears any shadow left from an earlier evaluation of the same view.
            textView.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT)
        }
    }
}
