package com.caltero.app.realtime

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.caltero.app.CalteroApiClient
import com.caltero.app.sync.CalteroSyncManager

class CalteroRealtimeNotificationEngine private constructor(
  private val context: Context
) {
  private val apiClient = CalteroApiClient.getInstance(context)
  private val syncManager = CalteroSyncManager.getInstance(context)
  private val mainHandler = Handler(Looper.getMainLooper())

  private var isRunning = false

  /**
   * Re-posts itself after each pass, so one start() yields a sync every 3 s on the main thread
   * until stop() clears the flag and the pending post.
   */
  private val pollRunnable: Runnable = object : Runnable {
    override fun run() {
      // Guards a run that was already dequeued when stop() removed callbacks.
      if (!isRunning) return

      if (apiClient.isLoggedIn()) {
        syncManager.sync("foreground")
      }

      mainHandler.postDelayed(this, POLL_INTERVAL_MS)
    }
  }

  fun start() {
    // A second start() would queue a second chain and double the polling rate.
    if (isRunning) return

    isRunning = true
    Log.i(TAG, "Realtime notification engine started")

    mainHandler.post(pollRunnable)
  }

  fun stop() {
    isRunning = false

    mainHandler.removeCallbacks(pollRunnable)

    Log.i(TAG, "Realtime notification engine stopped")
  }

  companion object {
    private const val TAG = "CalteroRealtimeEngine"
    private const val POLL_INTERVAL_MS = 3_000L

    @Volatile
    private var instance: CalteroRealtimeNotificationEngine? = null

    fun getInstance(context: Context): CalteroRealtimeNotificationEngine {
      return instance ?: synchronized(this) {
        // The application context is held so the singleton never keeps an Activity alive.
        instance ?: CalteroRealtimeNotificationEngine(context.applicationContext).also {
          instance = it
        }
      }
    }
  }
}
