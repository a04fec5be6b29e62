package com.caltero.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.LruCache
import android.widget.ImageView
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Image loader utility with an LRU memory cache.
 * Provides circular bitmap clipping and async image downloading.
 */
object ImageUtils {
    // 1/8th of the available memory for caching.
    private val MAX_CACHE_SIZE = (Runtime.getRuntime().maxMemory() / 1024 / 8).toInt()

    /**
     * Sizes are in KB on both sides; with a 256 MB heap the limit is 32768 KB.
     */
    private val memoryCache: LruCache<String, Bitmap> = object : LruCache<String, Bitmap>(MAX_CACHE_SIZE) {
        override fun sizeOf(key: String, bitmap: Bitmap): Int {
            return bitmap.byteCount / 1024
        }
    }

    private val imageExecutor = Executors.newFixedThreadPool(4)

    /**
     * Asynchronously downloads an image from URL and applies it to the ImageView.
     */
    @JvmStatic
    fun load(url: String?, imageView: ImageView?) {
        if (url.isNullOrEmpty() || imageView == null) return

        val cached = memoryCache.get(url)
        if (cached != null) {
            // The tag is set even on a cache hit so that a download still running for an older URL
            // will not overwrite this image.
            imageView.tag = url
            imageView.setImageBitmap(cached)
            return
        }

        imageView.tag = url
        imageExecutor.execute {
            try {
                val fullUrl = if (url.startsWith("http")) url else "https://media.example$url"
                val connection = URL(fullUrl).openConnection() as HttpURLConnection
                connection.connectTimeout = 8000
                connection.readTimeout = 12000
                
                val inputStream = connection.inputStream
                val bitmap = BitmapFactory.decodeStream(inputStream)
                inputStream.close()
                connection.disconnect()

                // A null result means the stream could not be decoded; nothing is cached and the
                // view is left unchanged.
                if (bitmap != null) {
                    memoryCache.put(url, bitmap)
                    imageView.post {
                        // Views are recycled; the bitmap is applied only if the view still wants
                        // this URL.
                        if (imageView.tag == url) {
                            imageView.setImageBitmap(bitmap)
                        }
                    }
                }
            } catch (e: Exception) {
                // Download failures are ignored
            }
        }
    }

    /**
     * Creates a circular-masked bitmap cropped to the smaller side of the source.
     */
    @JvmStatic
    fun createCircularBitmap(src: Bitmap?): Bitmap? {
        if (src == null) return null
        // Non-square sources are cropped to the top-left square; for 300x200 the output is
        // 200x200.
        val size = Math.min(src.width, src.height)
        val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val rect = Rect(0, 0, size, size)
        val rectF = RectF(rect)
        canvas.drawARGB(0, 0, 0, 0)
        canvas.drawOval(rectF, paint)
        // SRC_IN keeps source pixels only where the oval was drawn, which gives the circular mask.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(src, rect, rect, paint)
        return output
    }

    /**
     * Enhances needlework textures on a mutable copy via the native bridge; returns the source if that fails.
     */
    @JvmStatic
    fun enhanceNeedleworkNative(src: Bitmap?, boost: Float): Bitmap? {
        if (src == null) return null
        // The copy is mutable because the native call writes pixels in place; the source is never
        // modified.
        val copy = src.copy(Bitmap.Config.ARGB_8888, true)
        val success = CalteroNativeBridge.enhanceNeedleworkPattern(copy, boost)
        return if (success) copy else src
    }
}
