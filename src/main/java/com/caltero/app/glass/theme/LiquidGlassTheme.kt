package com.caltero.app.glass.theme

import android.app.ActivityManager
import android.content.Context
import android.os.PowerManager

/**
 * Centralized configuration for the Liquid Glass theme.
 * Handles device capability detection and global tuning knobs.
 */
object LiquidGlassTheme {
    
    // ── Global tuning knobs ──
    
    /** Global multiplier for all glass materials. */
    var glassIntensity = 1.0f
    
    /** Multiplier for blur amount on all glass effects. */
    var blurAmountFactor = 1.0f
    
    /** Whether to enable the feature-level refraction. */
    var isRefractionEnabled = true
    
    /** Whether readability boost is active. */
    var isReadabilityBoost = true

    /** Whether motion should be reduced. */
    var isReduceMotion = false

    /** Whether transparency should be reduced. */
    var isReduceTransparency = false

    /** Current performance quality tier */
    var qualityTier = QualityTier.HIGH
        /**
         * Only initialize() and reportFrameDrop() change the tier; neither path ever raises it
         * back once lowered.
         */
        private set

    private var isInitialized = false
    
    enum class QualityTier { HIGH, MEDIUM, LOW, OFF }
    
    /**
     * Detects device hardware and power-saving state.
     * Call during Application.onCreate() or first Activity.onCreate()
     */
    @Synchronized
    fun initialize(context: Context) {
        // The guard makes later calls no-ops, so a power-save or low-RAM change after the first
        // call is not picked up here.
        if (isInitialized) return
        isInitialized = true

        val appContext = context.applicationContext
        val activityManager = appContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val powerManager = appContext.getSystemService(Context.POWER_SERVICE) as? PowerManager
        
        // Performance tier based on device state
        qualityTier = when {
            // Power-save mode or a low-RAM device wins over core count; a missing service yields
            // null, which fails the == true check and falls through.
            powerManager?.isPowerSaveMode == true || activityManager?.isLowRamDevice == true -> {
                QualityTier.LOW
            }
            // Fewer than 4 cores gives MEDIUM, e.g. 2 cores on a normal-power, normal-RAM device.
            Runtime.getRuntime().availableProcessors() < 4 -> {
                QualityTier.MEDIUM
            }
            else -> {
                QualityTier.HIGH
            }
        }
    }

    /**
     * Called when a frame drop is detected; lowers [qualityTier] by one step until OFF.
     */
    fun reportFrameDrop() {
        // Not synchronized, unlike initialize(); OFF maps to itself, so repeated drops settle at
        // OFF.
        qualityTier = when (qualityTier) {
            QualityTier.HIGH -> QualityTier.MEDIUM
            QualityTier.MEDIUM -> QualityTier.LOW
            QualityTier.LOW -> QualityTier.OFF
            QualityTier.OFF -> QualityTier.OFF
        }
    }
}
