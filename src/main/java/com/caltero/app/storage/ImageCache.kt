/*
 * Loads bitmaps from asset, content, file, local-path and http(s) sources, downsamples them toward
 * a requested size, optionally circle-crops them, and keeps them in an in-memory LRU keyed by
 * source, crop flag and width. Network sources are first downloaded into a disk cache directory,
 * named by the MD5 of the URL, and then decoded from that file. The directory is trimmed, oldest
 * last-modified first, when it grows past its limit. Concurrent requests for one key share a
 * single decode through a map of pending callback lists, which the worker task drains and then
 * invokes on the UI thread. init must run before any decode, download or host check, because the
 * context and the cache directory are set only there.
 */
package com.caltero.app.storage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.LruCache
import com.caltero.app.R
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.NativeGraphicsBridge
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * بارگذاری تصویر با کش حافظه و کش دیسک.
 *
 * رفتار:
 *   - سوژه از L1 memory cache (LruCache) مستقیم برمی‌گردد (O(1)).
 *   - miss → دیکود در thread-pool و کش‌گذاری.
 *   - کش دیسک فقط برای URL های `http(s)` استفاده می‌شود.
 */
object ImageCache {

    /**
     * Used by asset and content decoding and by isMediaHost; being lateinit, reading it before
     * init throws UninitializedPropertyAccessException.
     */
    private lateinit var appContext: Context
    /**
     * Decoding, downloading and clearing all share these four threads, so any further tasks wait
     * in the pool's queue.
     */
    private val workerPool = Executors.newFixedThreadPool(4)

    private val memoryCache: LruCache<String, Bitmap> = run {
        // The budget is measured in KB: one seventh of the max heap, with a floor of 8192 KB. For
        // example, a 256 MB heap gives 262144 / 7 = 37449 KB.
        val maxMem = (Runtime.getRuntime().maxMemory() / 1024 / 7).toInt()
        object : LruCache<String, Bitmap>(maxOf(maxMem, 8192)) {
            // Sizes are in KB to match the budget's unit; a 640x480 ARGB_8888 bitmap counts as
            // 1228800 / 1024 = 1200.
            override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024
        }
    }

    // یک کلید فقط یک بار لود شود؛ تقاضای موازی همان کلید به لیست callback اضافه می‌شود.
    private val inFlight = ConcurrentHashMap<String, MutableList<(Bitmap?) -> Unit>>()

    /** پوشهٔ کش دیسک؛ در init مقداردهی می‌شود. */
    private lateinit var cacheDir: File
    /**
     * The prune step starts above this 64 MB limit and deletes files until the total is at most
     * three quarters of it, which is 48 MB.
     */
    private const val MAX_DISK_CACHE_BYTES = 64L * 1024 * 1024

    fun init(context: Context) {
        appContext = context.applicationContext
        // The directory is created under the app's cache directory if it is missing.
        cacheDir = File(appContext.cacheDir, "caltero_images").apply { mkdirs() }
    }

    private fun normalizeSource(rawSource: String): String {
        val source = rawSource.trim()
        // Blank input, or the literal words null or none in any case, becomes an empty string, and
        // every public entry point treats that as having no image.
        if (source.isBlank() || source.equals("null", true) || source.equals("none", true)) return ""
        // Local schemes and absolute data or storage paths pass through unchanged; anything else
        // goes to resolveMediaUrl.
        return when {
            source.startsWith("asset://") -> source
            source.startsWith("content://") -> source
            source.startsWith("file://") -> source
            source.startsWith("/data/") -> source
            source.startsWith("/storage/") -> source
            else -> AndroidUtilities.resolveMediaUrl(source)
        }
    }

    /** خواندن همگام فقط از کش حافظه. */
    fun getMemoryCached(source: String, circle: Boolean = false, reqWidthPx: Int = 640): Bitmap? {
        // The source is normalized the same way as in load, so the cache key matches the one the
        // loader stored.
        val normalizedSource = normalizeSource(source)
        if (normalizedSource.isBlank()) return null
        // Only memory is checked, so this returns null on a miss even when the decoded file
        // already sits on disk.
        return memoryCache.get(cacheKey(normalizedSource, circle, reqWidthPx))
    }

    /** بارگذاری بی‌صدا در کش، بدون callback. */
    fun prefetch(source: String, circle: Boolean = false, reqWidthPx: Int = 640) {
        // The empty callback discards the result, but a successful decode is still stored in the
        // memory cache.
        load(source, circle, reqWidthPx) { }
    }

    /** بارگذاری ناهمگام؛ پس از دیکود، callback در thread اصلی صدا زده می‌شود. */
    fun load(
        source: String,
        circle: Boolean = false,
        reqWidthPx: Int = 640,
        onReady: (Bitmap?) -> Unit
    ) {
        val normalizedSource = normalizeSource(source)
        if (normalizedSource.isBlank()) {
            // On a blank source or a memory hit, onReady runs synchronously on the caller's
            // thread; only the miss path posts to the UI thread.
            onReady(null)
            return
        }
        val cacheKey = cacheKey(normalizedSource, circle, reqWidthPx)

        memoryCache.get(cacheKey)?.let {
            onReady(it)
            return
        }

        val queue = inFlight[cacheKey]
        if (queue != null) {
            // Adding under the list's lock pairs with the worker, which copies the list under the
            // same lock.
            synchronized(queue) {
                queue.add(onReady)
            }
            return
        }
        val created = mutableListOf(onReady)
        // putIfAbsent settles the case where two callers both saw no entry; only the caller whose
        // list got stored starts a task, and the other joins it.
        val prev = inFlight.putIfAbsent(cacheKey, created)
        if (prev != null) {
            synchronized(prev) {
                prev.add(onReady)
            }
            return
        }

        workerPool.execute {
            val bitmap = decodeSource(normalizedSource, circle, reqWidthPx)
            if (bitmap != null) {
                // A failed decode is not cached, so a later call retries it.
                memoryCache.put(cacheKey, bitmap)
            }
            // The entry is removed before callbacks run, so a request arriving after this point
            // starts a new load.
            val callbacks = inFlight.remove(cacheKey).orEmpty()
            AndroidUtilities.runOnUIThread {
                // The copy lets callbacks run outside the lock, and each one receives the same
                // bitmap, or null.
                val snapshot = synchronized(callbacks) { callbacks.toList() }
                snapshot.forEach { it(bitmap) }
            }
        }
    }

    /**
     * فایل محلی یا فایل کش‌شدهٔ دیسک را برمی‌گرداند؛
     * URL فقط یک‌بار دانلود می‌شود و بعد از فایل دیسک استفاده می‌شود.
     */
    fun fetchFileCached(source: String, onReady: (File?) -> Unit) {
        val normalizedSource = normalizeSource(source)
        if (normalizedSource.isBlank()) {
            onReady(null)
            return
        }
        when {
            // A file URI never triggers a download: it returns the file if it exists, and null
            // otherwise.
            normalizedSource.startsWith("file://") -> {
                val path = Uri.parse(normalizedSource).path.orEmpty()
                val file = File(path)
                onReady(if (file.exists()) file else null)
                return
            }
            // An existing absolute path returns immediately; otherwise control falls through to
            // the worker, like the other non-file sources.
            normalizedSource.startsWith("/") -> {
                val file = File(normalizedSource)
                if (file.exists()) {
                    onReady(file)
                    return
                }
            }
        }
        // The download or disk lookup runs off the caller's thread, and the result is handed back
        // on the UI thread.
        workerPool.execute {
            val file = downloadToCacheFile(normalizedSource)
            AndroidUtilities.runOnUIThread { onReady(file) }
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    // DECODE
    // ═══════════════════════════════════════════════════════════════════
    private fun decodeSource(src: String, circle: Boolean, reqWidthPx: Int): Bitmap? {
        // Any Throwable thrown during decoding, including I/O or memory errors, becomes null, and
        // so do unknown schemes.
        val raw = try {
            when {
                src.startsWith("asset://") ->
                    decodeAsset(src.removePrefix("asset://"), reqWidthPx)
                src.startsWith("content://") ->
                    decodeContentUri(Uri.parse(src), reqWidthPx)
                src.startsWith("file://") ->
                    decodeFile(File(Uri.parse(src).path.orEmpty()), reqWidthPx)
                src.startsWith("/") ->
                    decodeFile(File(src), reqWidthPx)
                src.startsWith("http://") || src.startsWith("https://") ->
                    decodeNetworkCached(src, reqWidthPx)
                else -> null
            }
        } catch (_: Throwable) { null } ?: return null

        // Cropping is applied only to a successful decode.
        return if (circle) NativeGraphicsBridge.circleCrop(raw) else raw
    }

    private fun decodeAsset(assetPath: String, reqWidthPx: Int): Bitmap? {
        // The bounds-only pass reads the dimensions without allocating pixels; the asset is opened
        // again afterwards because the first stream has already been consumed.
        val opt = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        appContext.assets.open(assetPath).use { BitmapFactory.decodeStream(it, null, opt) }
        val real = BitmapFactory.Options().apply {
            inSampleSize = computeInSampleSize(opt.outWidth, opt.outHeight, reqWidthPx)
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        return appContext.assets.open(assetPath).use { BitmapFactory.decodeStream(it, null, real) }
    }

    private fun decodeContentUri(uri: Uri, reqWidthPx: Int): Bitmap? {
        val resolver = appContext.contentResolver
        val opt = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opt) }
        // Non-positive dimensions mean the bounds pass found no readable image, or the stream
        // could not be opened.
        if (opt.outWidth <= 0 || opt.outHeight <= 0) return null
        val real = BitmapFactory.Options().apply {
            inSampleSize = computeInSampleSize(opt.outWidth, opt.outHeight, reqWidthPx)
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        return resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, real) }
    }

    private fun decodeFile(file: File, reqWidthPx: Int): Bitmap? {
        if (!file.exists() || file.length() == 0L) return null
        val opt = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, opt)
        if (opt.outWidth <= 0 || opt.outHeight <= 0) return null
        val real = BitmapFactory.Options().apply {
            inSampleSize = computeInSampleSize(opt.outWidth, opt.outHeight, reqWidthPx)
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        return BitmapFactory.decodeFile(file.absolutePath, real)
    }

    /**
     * A cached file that fails to decode is deleted, so the next load downloads it again instead
     * of failing on it every time.
     */
    private fun decodeNetworkCached(urlStr: String, reqWidthPx: Int): Bitmap? {
        val cached = downloadToCacheFile(urlStr) ?: return null
        return decodeFile(cached, reqWidthPx).also { bmp ->
            if (bmp == null) cached.delete() // فایل خراب
        }
    }

    /** دانلود یک‌بار URL و ذخیره در کش دیسک؛ مسیر فایل را برمی‌گرداند. */
    private fun downloadToCacheFile(urlStr: String): File? {
        // The same URL always maps to the same 32-character hex file name.
        val dest = File(cacheDir, md5(urlStr))
        if (dest.exists() && dest.length() > 0L) {
            // Refreshing the modification time on a hit makes the prune step treat this file as
            // recently used.
            dest.setLastModified(System.currentTimeMillis())
            return dest
        }
        // Adding the thread id keeps two workers that fetch the same URL from writing into one
        // temp file.
        val tmp = File(cacheDir, md5(urlStr) + "." + Thread.currentThread().id + ".tmp")
        var conn: HttpURLConnection? = null
        return try {
            conn = (URL(urlStr).openConnection() as HttpURLConnection).apply {
                connectTimeout = 10_000
                readTimeout = 15_000
                instanceFollowRedirects = true
                setRequestProperty("User-Agent", "Caltero-Native-TG/6.0.0")
                val token = ApiClient.accessToken
                // The bearer token is sent only to the media host or its subdomains.
                if (token.isNotBlank() && isMediaHost(URL(urlStr))) {
                    setRequestProperty("Authorization", "Bearer $token")
                }
            }
            // Redirects are followed first; any final status outside 2xx yields null.
            if (conn.responseCode !in 200..299) {
                tmp.delete()
                return null
            }
            conn.inputStream.use { input ->
                FileOutputStream(tmp).use { output -> input.copyTo(output) }
            }
            if (!tmp.exists() || tmp.length() <= 0L) {
                tmp.delete()
                return null
            }
            // The finished temp file replaces any existing copy under the final name.
            if (dest.exists()) dest.delete()
            tmp.renameTo(dest)
            pruneDiskCacheIfNeeded()
            dest
        } catch (_: Throwable) {
            tmp.delete()
            null
        } finally {
            conn?.disconnect()
        }
    }

    private fun pruneDiskCacheIfNeeded() {
        // Files are summed and then deleted oldest first. For example, a 70 MB total loses its
        // oldest files until it is at most 48 MB; a failed delete does not lower the total.
        val files = cacheDir.listFiles() ?: return
        var total = files.sumOf { it.length() }
        if (total <= MAX_DISK_CACHE_BYTES) return
        files.sortedBy { it.lastModified() }.forEach { file ->
            if (total <= MAX_DISK_CACHE_BYTES * 3 / 4) return
            val len = file.length()
            if (file.delete()) total -= len
        }
    }

    /**
     * Returns the largest power of two that keeps the longer side at or above the target. Tracing
     * 4000x3000 toward 640: 2000 and 1000 both stay at or above 640, while 500 falls below, so the
     * result is 4 and the image decodes at 1000x750. A non-positive target gives 1.
     */
    private fun computeInSampleSize(w: Int, h: Int, targetPx: Int): Int {
        var size = 1
        val maxDim = maxOf(w, h)
        if (maxDim > targetPx && targetPx > 0) {
            while (maxDim / (size * 2) >= targetPx) size *= 2
        }
        return size
    }

    // ═══════════════════════════════════════════════════════════════════
    // CACHE SIZE REPORT + CLEAR ALL
    // ═══════════════════════════════════════════════════════════════════
    fun getDiskCacheSizeBytes(): Long {
        // Reports zero before init.
        if (!::cacheDir.isInitialized) return 0L
        return cacheDir.listFiles()?.sumOf { it.length() } ?: 0L
    }

    fun getCacheSizeLabel(): String {
        // The memory size is already in KB through sizeOf, and disk bytes are converted to KB. For
        // example, 1536 KB is shown as 1.5 in Persian digits with a megabyte suffix.
        val total = memoryCache.size() + (getDiskCacheSizeBytes() / 1024L)
        return if (total >= 1024)
            AndroidUtilities.toPersianDigits(String.format(Locale.US, "%.1f", total / 1024f)) + " مگابایت"
        else
            AndroidUtilities.toPersianDigits(total.toString()) + " کیلوبایت"
    }

    fun clearAllCaches() {
        memoryCache.evictAll()
        // Temp files are deleted as well; loads already in flight are not cancelled.
        if (::cacheDir.isInitialized) cacheDir.listFiles()?.forEach { it.delete() }
    }

    fun clearAll(onDone: () -> Unit) {
        // Runs on the worker pool so that file deletion stays off the caller's thread; onDone runs
        // on the UI thread.
        workerPool.execute {
            clearAllCaches()
            AndroidUtilities.runOnUIThread(onDone)
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    // HELPERS
    // ═══════════════════════════════════════════════════════════════════
    private fun cacheKey(src: String, circle: Boolean, reqWidth: Int) =
        "$src|$circle|$reqWidth"

    private fun isMediaHost(url: URL): Boolean {
        val host = url.host.orEmpty().lowercase(Locale.ROOT)
        // The media host is read from a resource on each call; if it cannot be parsed, the result
        // is empty and no host matches.
        val mediaHost = runCatching { URL(appContext.getString(R.string.media_base_url)).host.lowercase(Locale.ROOT) }.getOrDefault("")
        // Matching on a leading dot accepts real subdomains but rejects hosts that merely end with
        // the same letters.
        return mediaHost.isNotBlank() && (host == mediaHost || host.endsWith(".$mediaHost"))
    }

    private fun md5(input: String): String {
        val md = MessageDigest.getInstance("MD5")
        // Each byte becomes two lowercase hex digits, giving 32 characters.
        return md.digest(input.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
