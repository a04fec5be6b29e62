package com.caltero.app.glass.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import java.lang.ref.WeakReference
import java.util.WeakHashMap
import kotlin.jvm.JvmStatic

/**
 * Captures the window's view hierarchy as a live backdrop bitmap.
 * Changes are dirty-tracked through ViewTreeObserver pre-draw and scroll hooks,
 * and the hierarchy is drawn onto a downscaled (0.5x) layer.
 */
class BackdropCaptureManager private constructor(decorView: View) : ViewTreeObserver.OnPreDrawListener {

    private val decorViewRef = WeakReference(decorView)
    private val downsampleFactor = 0.5f
    private val matrix = Matrix().apply {
        setScale(downsampleFactor, downsampleFactor)
    }
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)

    private var isDirty = true
    private var isCapturing = false
    private var cachedBackdrop: Bitmap? = null

    init {
        decorView.viewTreeObserver.addOnPreDrawListener(this)
        decorView.viewTreeObserver.addOnScrollChangedListener {
            markDirty()
        }
    }

    companion object {
        /**
         * Keyed weakly by root view, so one manager is kept per window and dropped once the root
         * view is collected.
         */
        private val windowManagers = WeakHashMap<View, BackdropCaptureManager>()

        /**
         * Retrieves or instantiates a BackdropCaptureManager for the given view's window.
         */
        @Synchronized
        @JvmStatic
        fun get(view: View): BackdropCaptureManager {
            val rootView = view.rootView
            return windowManagers.getOrPut(rootView) {
                BackdropCaptureManager(rootView)
            }
        }
    }

    override fun onPreDraw(): Boolean {
        // Every frame about to draw marks the layer stale, so most calls redraw the bitmap.
        isDirty = true
        return true
    }

    /**
     * Returns the downscaled backdrop and sets outRect to the provided view's location in it,
     * redrawing the layer if the underlying views have changed (dirty).
     */
    @Synchronized
    fun getBackdropForView(requestingView: View, outRect: Rect): Bitmap? {
        val decorView = decorViewRef.get() ?: return null
        if (decorView.width <= 0 || decorView.height <= 0) return null

        // At 0.5 a 1080x2400 decor view gives a 540x1200 layer; at least 1 pixel keeps
        // createBitmap from getting a zero size.
        val targetWidth = (decorView.width * downsampleFactor).toInt().coerceAtLeast(1)
        val targetHeight = (decorView.height * downsampleFactor).toInt().coerceAtLeast(1)

        var bitmap = cachedBackdrop
        // A size change, such as rotation, recycles the old bitmap, so callers must not keep a
        // reference across calls.
        if (bitmap == null || bitmap.isRecycled || bitmap.width != targetWidth || bitmap.height != targetHeight) {
            bitmap?.recycle()
            bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888)
            cachedBackdrop = bitmap
            markDirty()
        }

        // isCapturing stops re-entry if drawing the hierarchy leads back into this method.
        if (isDirty && !isCapturing) {
            isCapturing = true
            try {
                val canvas = Canvas(bitmap)
                canvas.setMatrix(matrix)
                
                // Hide the requesting view so it is not drawn into its own backdrop.
                requestingView.visibility = View.INVISIBLE
                decorView.draw(canvas)
                requestingView.visibility = View.VISIBLE

                isDirty = false
            } catch (e: Throwable) {
                // Capture failures are ignored; the layer stays dirty.
            } finally {
                isCapturing = false
            }
        }

        // Calculate translation offsets to match downsampling ratio
        val location = IntArray(2)
        requestingView.getLocationInWindow(location)

        // Window coordinates are scaled by the same factor as the layer, so view pixel (200, 400)
        // maps to (100, 200).
        outRect.set(
            (location[0] * downsampleFactor).toInt(),
            (location[1] * downsampleFactor).toInt(),
            ((location[0] + requestingView.width) * downsampleFactor).toInt(),
            ((location[1] + requestingView.height) * downsampleFactor).toInt()
        )

        return cachedBackdrop
    }

    fun release() {
        // Only the pre-draw listener is removed here; the scroll listener added in init stays
        // registered.
        decorViewRef.get()?.viewTreeObserver?.removeOnPreDrawListener(this)
        cachedBackdrop?.recycle()
        cachedBackdrop = null
    }

    fun markDirty() {
        isDirty = true
    }
}
