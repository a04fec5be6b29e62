/*
 * Provides bitmap blur, circular cropping and spring-curve evaluation. Each uses the native
 * library when it loaded. Cropping and springs fall back to Canvas and plain math; blur has no
 * fallback and returns false.
 */
package com.caltero.app.core

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

object NativeGraphicsBridge {
    /**
     * Loading is tried once at object initialisation, and any failure disables every native path.
     */
    val isNativeLoaded: Boolean = try {
        System.loadLibrary("caltero_tg_native")
        true
    } catch (_: Throwable) {
        false
    }

    private external fun nativeFastBlurBitmap(bitmap: Bitmap, radius: Int): Boolean
    private external fun nativeCircleMaskBitmap(bitmap: Bitmap): Boolean
    private external fun nativeEvalSpringFrame(t: Float, stiffness: Float, damping: Float): Float

    fun fastBlur(bitmap: Bitmap, radius: Int): Boolean {
        // The native blur edits pixels in place, so anything other than a mutable ARGB_8888 bitmap
        // returns false and stays untouched.
        if (!isNativeLoaded || !bitmap.isMutable || bitmap.config != Bitmap.Config.ARGB_8888) return false
        return nativeFastBlurBitmap(bitmap, radius)
    }

    fun circleCrop(source: Bitmap): Bitmap {
        // The crop is a centred square: for example, a 300x200 source gives size 200, left 50, top
        // 0.
        val size = min(source.width, source.height).coerceAtLeast(1)
        val left = (source.width - size) / 2
        val top = (source.height - size) / 2
        if (isNativeLoaded && source.config == Bitmap.Config.ARGB_8888) {
            // The copy is made mutable for the native mask; if masking reports false, it is
            // discarded and the Canvas path below redraws from the source.
            val destination = Bitmap.createBitmap(source, left, top, size, size).copy(Bitmap.Config.ARGB_8888, true)
            if (nativeCircleMaskBitmap(destination)) return destination
        }

        val destination = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(destination)
        // An already square source is used directly, avoiding an extra bitmap.
        val crop = if (left == 0 && top == 0 && source.width == size && source.height == size) {
            source
        } else {
            Bitmap.createBitmap(source, left, top, size, size)
        }
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(crop, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        canvas.drawCircle(size * 0.5f, size * 0.5f, size * 0.5f, paint)
        return destination
    }

    fun evalSpring(t: Float, stiffness: Float = 380f, damping: Float = 0.72f): Float {
        if (isNativeLoaded) {
            return nativeEvalSpringFrame(t, stiffness, damping)
        }
        // Step response of a damped spring (underdamped or critically/overdamped form)
        val safeT = t.coerceAtLeast(0f)
        // Natural frequency is sqrt(stiffness), so the default 380 gives about 19.49 rad/s;
        // damping acts as the ratio zeta.
        val w0 = sqrt(stiffness.coerceAtLeast(1f).toDouble()).toFloat()
        val zeta = damping.coerceIn(0.1f, 2f)
        return if (zeta < 1f) {
            val wd = w0 * sqrt(1f - zeta * zeta)
            val envelope = exp(-zeta * w0 * safeT)
            // At t = 0 the envelope is 1 and sin is 0, so the result is 0; it then rises toward 1,
            // overshooting while zeta < 1.
            1f - envelope * (cos(wd * safeT) + (zeta * w0 / wd) * sin(wd * safeT))
        } else {
            1f - exp(-w0 * safeT) * (1f + w0 * safeT)
        }
    }
}
