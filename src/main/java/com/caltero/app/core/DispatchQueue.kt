/*
 * Runs posted work on a dedicated looper thread per queue. The constructor starts the thread,
 * which installs a Handler and then opens a latch. Each post or cancel waits on that latch first,
 * so calls made before the looper exists block briefly and are not lost.
 */
package com.caltero.app.core

import android.os.Handler
import android.os.Looper
import android.os.Process
import java.util.concurrent.CountDownLatch

class DispatchQueue(threadName: String, private val threadPriority: Int = 10) : Thread(threadName) {

    @Volatile private var handler: Handler? = null
    private val syncLatch = CountDownLatch(1)

    init {
        start()
    }

    override fun run() {
        Process.setThreadPriority(threadPriority)
        Looper.prepare()
        handler = Handler(Looper.myLooper()!!)
        syncLatch.countDown()
        Looper.loop()
    }

    private fun awaitHandler(): Handler? {
        // An interrupt while waiting returns null, so that post or cancel is silently dropped.
        try { syncLatch.await() } catch (e: InterruptedException) { return null }
        return handler
    }

    fun postRunnable(block: () -> Unit) {
        postRunnable(Runnable { block() }, 0L)
    }

    fun postRunnable(runnable: Runnable, delayMs: Long = 0) {
        val h = awaitHandler() ?: return
        if (delayMs <= 0) h.post(runnable) else h.postDelayed(runnable, delayMs)
    }

    fun cancelRunnable(runnable: Runnable) {
        awaitHandler()?.removeCallbacks(runnable)
    }

    companion object {
        /**
         * All four queues and their threads come into being on first companion access; lower
         * priority values mean more urgent Android threads.
         */
        val storageQueue = DispatchQueue("caltero_storage_q", 0)
        val networkQueue = DispatchQueue("caltero_network_q", 10)
        val imageDecodeQueue = DispatchQueue("caltero_image_q", 1)
        val syncQueue = DispatchQueue("caltero_sync_q", 10)
    }
}
