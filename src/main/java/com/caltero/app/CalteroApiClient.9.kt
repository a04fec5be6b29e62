package com.caltero.app

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import kotlin.math.max
import org.json.JSONArray
import org.json.JSONObject

class CalteroApiClient(
    private val appContext: Context
) {

    interface Callback<T> {
        fun onSuccess(result: T)
        fun onError(error: String)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * فایل‌های انتخاب‌شده را به‌صورت چانک‌های ۲ مگابایتی آپلود می‌کند و سپس پست یا استوری را
     * می‌سازد. چانک‌هایی که سرور قبلاً دریافت کرده دوباره ارسال نمی‌شوند.
     * پیشرفت به‌صورت درصد ۰ تا ۱۰۰ گزارش می‌شود.
     *
     * @param files فایل‌های انتخاب‌شده (حداقل ۱).
     * @param kind "post" یا "story".
     */
    private fun createPostOrStory(
        files: List<File>,
        kind: String,
        caption: String,
        category: String,
        acceptsSimilarOrders: Boolean,
        callback: Callback<JSONObject>,
        onProgress: (percent: Int) -> Unit
    ) {
        val tmpFiles = mutableListOf<File>()
        try {
            if (files.isEmpty()) throw Exception("حداقل یک فایل انتخاب کنید")
            val completedList = JSONArray()

            // ۱) آپلود چانک‌های همهٔ فایل‌ها.
            val plans = files.map { f ->
                Triple(f, isVideoFile(f), max(1, ((f.length() + 2097152L - 1) / 2097152L).toInt()))
            }
            // Held at least 1 so that empty files cannot cause a division by zero in the percent.
            val uploadTotalBytes = files.sumOf { it.length() }.coerceAtLeast(1L)
            var uploadedBytes = 0L
            var lastPercent = -1

            // درصد پیشرفت را با احتساب بایت‌های چانک در حال ارسال، فقط به‌صورت صعودی گزارش می‌کند.
            fun reportSmoothProgress(inFlightBytes: Long) {
                // Upload bytes map to 0..98 and the last two points are left for the complete
                // request; e.g. 3 MiB sent of 6 MiB reports 49.
                val percent = ((uploadedBytes + inFlightBytes) * 98 / uploadTotalBytes).toInt()
                // Callbacks from a chunk and the per-chunk 0L report can repeat a value, so only a
                // strictly higher percent is posted.
                if (percent <= lastPercent) return
                lastPercent = percent
                mainHandler.post { onProgress(percent) }
            }

            for ((file, isVideo, total) in plans) {
                val uploadId = uploadIdFor(file)
                // چانک‌هایی که سرور قبلاً دریافت کرده؛ در صورت خطا همه دوباره ارسال می‌شوند.
                val alreadyReceived: Set<Int> = if (total > 1) try {
                    val statusBody = executeHttp("GET", "uploads/status/?upload_id=$uploadId", null, true)
                    val receivedArr = JSONObject(statusBody).optJSONArray("received")
                    val set = mutableSetOf<Int>()
                    if (receivedArr != null) {
                        for (i in 0 until receivedArr.length()) set.add(receivedArr.optInt(i))
                    }
                    set
                } catch (e: Exception) {
                    emptySet<Int>()
                } else emptySet()
                for (index in 0 until total) {
                    val offset = index.toLong() * 2097152L
                    val bytes = minOf(2097152L, file.length() - offset)
                    if (index !in alreadyReceived) {
                        // A single-chunk file is sent as it is, with no temporary copy in the
                        // cache.
                        if (total == 1) {
                            executeMultipart(
                                "uploads/chunk/",
                                mapOf("upload_id" to uploadId, "index" to "0"),
                                "file",
                                file,
                                true
                            ) { sent, _ -> reportSmoothProgress(sent) }
                        } else {
                            // Chunk index N covers bytes N*2097152 up to the next boundary; the
                            // last chunk is the remainder, e.g. a 5 MiB file gives chunks of 2, 2
                            // and 1 MiB.
                            val chunkFile = File(appContext.cacheDir, "nz_${uploadId}_$index.part")
                            tmpFiles.add(chunkFile)
                            RandomAccessFile(file, "r").use { raf ->
                                raf.seek(offset)
                                FileOutputStream(chunkFile).use { out ->
                                    val buf = ByteArray(256 * 1024)
                                    var remaining = bytes
                                    while (remaining > 0) {
                                        val read = raf.read(buf, 0, minOf(buf.size.toLong(), remaining).toInt())
                                        // A short read ends the copy, so the part can be smaller
                                        // than the planned size if the file shrank meanwhile.
                                        if (read <= 0) break
                                        out.write(buf, 0, read)
                                        remaining -= read
                                    }
                                }
                            }
                            executeMultipart(
                                "uploads/chunk/",
                                mapOf("upload_id" to uploadId, "index" to index.toString()),
                                "file",
                                chunkFile,
                                true
                            ) { sent, _ -> reportSmoothProgress(sent) }
                            // Each part is deleted once sent so the cache holds at most one part
                            // per upload at a time; the finally block removes any part left by a
                            // failure.
                            chunkFile.delete(); tmpFiles.remove(chunkFile)
                        }
                    }
                    // Skipped chunks are counted too, so a resumed upload jumps forward and still
                    // reaches 98.
                    uploadedBytes += bytes
                    reportSmoothProgress(0L)
                }
                completedList.put(
                    JSONObject().apply {
                        put("upload_id", uploadId)
                        put("filename", file.name)
                        put("total", total)
                        put("is_video", isVideo)
                    }
                )
            }

            // ۲) تکمیل آپلود؛ همهٔ فایل‌ها در یک درخواست ثبت می‌شوند.
            mainHandler.post { onProgress(98) }
            val completeFields = linkedMapOf(
                "kind" to kind,
                "caption" to caption,
                "category" to if (kind == "post") category else "dastdoz",
                "accepts_similar_orders" to if (acceptsSimilarOrders) "true" else "false",
                "files" to completedList.toString()
            )
            val completeBody = executeMultipart(
                "uploads/complete/",
                completeFields,
                "files",
                null,
                true
            )
            mainHandler.post { onProgress(100) }
            postSuccess(callback, JSONObject(completeBody))
        } catch (error: Exception) {
            // Any failure, including an empty file list, goes to the error callback, with a
            // fallback text when the exception has no message.
            postError(callback, error.message ?: "خطا در انتشار پست")
        } finally {
            tmpFiles.forEach { runCatching { it.delete() } }
        }
    }
}
