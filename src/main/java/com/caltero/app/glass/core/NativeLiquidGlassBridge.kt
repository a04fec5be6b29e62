package com.caltero.app.glass.core

import android.graphics.Bitmap
import android.util.Log
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Bridge to the native Liquid Glass routines in libcaltero_native,
 * with software fallbacks when the library is not available.
 */
object NativeLiquidGlassBridge {

    /**
     * The native library loads once, when the object is first touched; if loading throws, every
     * public call takes its software fallback for the life of the process.
     */
    private const val TAG = "NativeLiquidGlassBridge"
    private var asum = 0
    private var isNativeLoaded = false

    init {
        var loadError: Throwable? = null
        isNativeLoaded = try {
            System.loadLibrary("caltero_native")
            true
        } catch (e: Throwable) {
            loadError = e
            false
        }
        
        if (isNativeLoaded) {
            // Logging is wrapped so that an exception thrown by Log, for example where it is not
            // usable, cannot fail the object's initialisation.
            try {
                Log.d(TAG, "libcaltero_native.so loaded successfully for Liquid Glass.")
            } catch (ignore: Throwable) {}
        } else {
            try {
                Log.w(TAG, "Native library not loaded; using software fallback: ${loadError?.message}")
            } catch (ignore: Throwable) {}
        }
    }

    // Native entry points in libcaltero_native
    @JvmStatic
    private external fun nativeStackBlur(bitmap: Bitmap, radius: Int)
    @JvmStatic
    private external fun nativeSampleLuminance(
        bitmap: Bitmap,
        left: Int,
        top: Int,
        width: Int,
        height: Int,
        sampleStep: Int,
        outResults: FloatArray
    )
    @JvmStatic
    private external fun nativeComputeMetaballs(
        centersX: FloatArray,
        centersY: FloatArray,
        radii: FloatArray,
        count: Int,
        width: Int,
        height: Int,
        outField: FloatArray,
        threshold: Float
    )

    /**
     * Blurs the bitmap in place with a stack blur; a radius of zero or less leaves it unchanged.
     */
    @JvmStatic
    fun stackBlur(bitmap: Bitmap, radius: Int) {
        if (radius <= 0) return
        if (isNativeLoaded) {
            try {
                nativeStackBlur(bitmap, radius)
                return
            } catch (e: UnsatisfiedLinkError) {
                Log.w(TAG, "nativeStackBlur failed: ${e.message}")
            }
        }
        // Software fallback
        fallbackStackBlur(bitmap, radius)
    }

    /**
     * Samples mean luminance and its variance from the given region of the bitmap.
     */
    @JvmStatic
    fun sampleLuminance(bitmap: Bitmap, left: Int, top: Int, width: Int, height: Int, sampleStep: Int = 4): FloatArray {
        // The array is pre-filled with 0.5 so that a caller always gets two entries, slot 0 the
        // mean and slot 1 the variance.
        val outResults = FloatArray(2) { 0.5f }
        if (isNativeLoaded) {
            try {
                // On success the native routine's writes are returned as they are, without the
                // clamping that the fallback applies.
                nativeSampleLuminance(bitmap, left, top, width, height, sampleStep, outResults)
                return outResults
            } catch (e: UnsatisfiedLinkError) {
                Log.w(TAG, "nativeSampleLuminance failed: ${e.message}")
            }
        }
        // Fallback
        fallbackSampleLuminance(bitmap, left, top, width, height, sampleStep, outResults)
        return outResults
    }

    /**
     * Solves the Metaball Implicit Surface functions:
     *   Sum [ r_i^2 / ((x - x_i)^2 + (y - y_i)^2) ]
     */
    @JvmStatic
    fun computeMetaballs(
        centersX: FloatArray,
        centersY: FloatArray,
        radii: FloatArray,
        count: Int,
        width: Int,
        height: Int,
        outField: FloatArray,
        threshold: Float = 1.0f
    ) {
        if (isNativeLoaded) {
            try {
                nativeComputeMetaballs(centersX, centersY, radii, count, width, height, outField, threshold)
                return
            } catch (e: UnsatisfiedLinkError) {
                Log.w(TAG, "nativeComputeMetaballs failed: ${e.message}")
            }
        }
        // Fallback
        fallbackComputeMetaballs(centersX, centersY, radii, count, width, height, outField)
    }

    // --- Software fallback implementations ---

    private fun fallbackSampleLuminance(
        bitmap: Bitmap,
        left: Int,
        top: Int,
        width: Int,
        height: Int,
        sampleStep: Int,
        outResults: FloatArray
    ) {
        // Sums are kept in Double so that many samples with squared terms lose little precision
        // before the division.
        var sumLuma = 0.0
        var sumSqLuma = 0.0
        var n = 0
        val bw = bitmap.width
        val bh = bitmap.height
        
        // Left and top are clamped into the bitmap, and width and height are cut to the space that
        // is left. A negative width or height gives empty ranges, so n stays 0.
        val cleanLeft = left.coerceIn(0, bw - 1)
        val cleanTop = top.coerceIn(0, bh - 1)
        val cleanW = width.coerceAtMost(bw - cleanLeft)
        val cleanH = height.coerceAtMost(bh - cleanTop)
        // A step of zero or less would make the loops invalid, so it is raised to 1.
        val step = sampleStep.coerceAtLeast(1)

        for (y in cleanTop until cleanTop + cleanH step step) {
            for (x in cleanLeft until cleanLeft + cleanW step step) {
                val pixel = bitmap.getPixel(x, y)
                val r = (pixel shr 16 and 0xFF)
                val g = (pixel shr 8 and 0xFF)
                val b = (pixel and 0xFF)
                // The integer weights sum to 256, so the result falls in 0..1. For pure white,
                // (255*256)/256/255 = 1.0.
                val luma = (r * 54 + g * 183 + b * 19) / 256.0 / 255.0
                sumLuma += luma
                sumSqLuma += (luma * luma)
                n++
            }
        }

        if (n > 0) {
            val mean = (sumLuma / n).toFloat()
            // Variance is computed as E[x²] minus mean². Float rounding can push it slightly below
            // zero, which is clamped.
            val variance = (sumSqLuma / n).toFloat() - mean * mean
            outResults[0] = mean
            outResults[1] = variance.coerceAtLeast(0f)
        } else {
            outResults[0] = 0.5f
            outResults[1] = 0f
        }
    }

    private fun fallbackComputeMetaballs(
        centersX: FloatArray,
        centersY: FloatArray,
        radii: FloatArray,
        count: Int,
        width: Int,
        height: Int,
        outField: FloatArray
    ) {
        // The field is written row-major with width times height entries, so outField must hold at
        // least that many. The threshold is not used on this path.
        val radiiSq = FloatArray(count) { radii[it] * radii[it] }
        for (y in 0 until height) {
            val fy = y.toFloat()
            val rowOffset = y * width
            for (x in 0 until width) {
                val fx = x.toFloat()
                var sum = 0f
                for (i in 0 until count) {
                    val dx = fx - centersX[i]
                    val dy = fy - centersY[i]
                    val distSq = dx * dx + dy * dy
                    // A pixel lying on a center would divide by zero, so it adds a fixed 1000
                    // instead.
                    if (distSq > 0.001f) {
                        sum += radiiSq[i] / distSq
                    } else {
                        sum += 1000f
                    }
                }
                outField[rowOffset + x] = sum
            }
        }
    }

    private fun fallbackStackBlur(bitmap: Bitmap, radius: Int) {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)

        val wm = w - 1
        val hm = h - 1
        // The window holds 2r+1 samples. Weights rise from 1 at each edge to r+1 at the center, so
        // the total weight is (r+1)². For r=2 that is 1+2+3+2+1 = 9.
        val div = radius + radius + 1
        val r = IntArray(w * h)
        val g = IntArray(w * h)
        val b = IntArray(w * h)
        var rsum: Int
        var gsum: Int
        var bsum: Int
        var p: Int
        var yi = 0
        val vmin = IntArray(max(w, h))

        // For odd div, ((div+2) shr 1)² equals (r+1)², which is the weight total. dv maps any
        // weighted sum of values up to 255 to the mean by table lookup, so no division happens per
        // pixel.
        var divsum = (div + 2) shr 1
        divsum *= divsum
        val dv = IntArray(256 * divsum)
        for (ii in 0 until 256 * divsum) {
            dv[ii] = ii / divsum
        }

        var stack = Array(div) { IntArray(3) }
        
        // horizontal pass
        for (y2 in 0 until h) {
            asum = 0
            rsum = 0
            gsum = 0
            bsum = 0
            var rinsum = 0
            var ginsum = 0
            var binsum = 0
            var routsum = 0
            var goutsum = 0
            var boutsum = 0
            for (i2 in -radius..radius) {
                // Reads past the row edges are clamped to the first or last pixel, which repeats
                // the edge colour into the window.
                p = pixels[yi + min(wm, max(i2, 0))]
                val stackItem = stack[i2 + radius]
                stackItem[0] = p shr 16 and 0xFF
                stackItem[1] = p shr 8 and 0xFF
                stackItem[2] = p and 0xFF
                
                val rbs = radius + 1 - abs(i2)
                rsum += stackItem[0] * rbs
                gsum += stackItem[1] * rbs
                bsum += stackItem[2] * rbs

                // The center sample and the ones to its left count as the outgoing half, and the
                // ones to the right as the incoming half. Sliding subtracts the outgoing half and
                // adds the incoming half, shifting every weight by one.
                if (i2 > 0) {
                    rinsum += stackItem[0]
                    ginsum += stackItem[1]
                    binsum += stackItem[2]
                } else {
                    routsum += stackItem[0]
                    goutsum += stackItem[1]
                    boutsum += stackItem[2]
                }
            }
            var stackPointer = radius
            for (x2 in 0 until w) {
                r[yi] = dv[rsum]
                g[yi] = dv[gsum]
                b[yi] = dv[bsum]

                rsum -= routsum
                gsum -= goutsum
                bsum -= boutsum

                val stackStart = (stackPointer - radius + div) % div
                val sir = stack[stackStart]

                routsum -= sir[0]
                goutsum -= sir[1]
                boutsum -= sir[2]

                // The clamped lookahead column is the same for every row, so it is filled in only
                // on the first row and reused.
                if (y2 == 0) {
                    vmin[x2] = min(x2 + radius + 1, wm)
                }
                p = pixels[y2 * w + vmin[x2]]

                sir[0] = p shr 16 and 0xFF
                sir[1] = p shr 8 and 0xFF
                sir[2] = p and 0xFF

                rinsum += sir[0]
                ginsum += sir[1]
                binsum += sir[2]

                rsum += rinsum
                gsum += ginsum
                bsum += binsum

                stackPointer = (stackPointer + 1) % div
                val itemToSubtract = stack[stackPointer % div]

                routsum += itemToSubtract[0]
                goutsum += itemToSubtract[1]
                boutsum += itemToSubtract[2]

                rinsum -= itemToSubtract[0]
                ginsum -= itemToSubtract[1]
                binsum -= itemToSubtract[2]

                yi++
            }
        }

        // vertical pass
        for (x3 in 0 until w) {
            rsum = 0
            gsum = 0
            bsum = 0
            var rinsum = 0
            var ginsum = 0
            var binsum = 0
            var routsum = 0
            var goutsum = 0
            var boutsum = 0
            // yp starts r rows above the column. max(0, yp) clamps reads above the top edge to row
            // 0.
            var yp = -radius * w
            for (i3 in -radius..radius) {
                yi = max(0, yp) + x3
                val stackItem = stack[i3 + radius]
                stackItem[0] = r[yi]
                stackItem[1] = g[yi]
                stackItem[2] = b[yi]

                val rbs = radius + 1 - abs(i3)
                rsum += r[yi] * rbs
                gsum += g[yi] * rbs
                bsum += b[yi] * rbs

                if (i3 > 0) {
                    rinsum += stackItem[0]
                    ginsum += stackItem[1]
                    binsum += stackItem[2]
                } else {
                    routsum += stackItem[0]
                    goutsum += stackItem[1]
                    boutsum += stackItem[2]
                }

                // yp stops advancing once i3 reaches hm, so on short bitmaps the window does not
                // read past the last row.
                if (i3 < hm) {
                    yp += w
                }
            }
            yi = x3
            var stackPointer = radius
            for (y3 in 0 until h) {
                // The alpha channel is forced to opaque, so any transparency in the source is
                // lost.
                pixels[yi] = -0x1000000 or (dv[rsum] shl 16) or (dv[gsum] shl 8) or dv[bsum]
                rsum -= routsum
                gsum -= goutsum
                bsum -= boutsum

                val stackStart = (stackPointer - radius + div) % div
                val sir = stack[stackStart]

                routsum -= sir[0]
                goutsum -= sir[1]
                boutsum -= sir[2]

                if (x3 == 0) {
                    // These are stored as row offsets (row times w), which the horizontal pass's
                    // column values would not match; for that reason they are rebuilt when x3 is
                    // 0.
                    vmin[y3] = min(y3 + (radius + 1), hm) * w
                }
                p = x3 + vmin[y3]

                sir[0] = r[p]
                sir[1] = g[p]
                sir[2] = b[p]

                rinsum += sir[0]
                ginsum += sir[1]
                binsum += sir[2]

                rsum += rinsum
                gsum += ginsum
                bsum += binsum

                stackPointer = (stackPointer + 1) % div
                val itemToSubtract = stack[stackPointer]

                routsum += itemToSubtract[0]
                goutsum += itemToSubtract[1]
                boutsum += itemToSubtract[2]

                rinsum -= itemToSubtract[0]
                ginsum -= itemToSubtract[1]
                binsum -= itemToSubtract[2]

                yi += w
            }
        }
        // The bitmap is overwritten in place, so it must be mutable.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
    }

    @JvmStatic
    fun isAvailable(): Boolean = isNativeLoaded
}
