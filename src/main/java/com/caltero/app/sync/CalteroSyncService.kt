package com.caltero.app.sync

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import com.caltero.app.CalteroApiClient
import com.caltero.app.CalteroNotificationHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class CalteroSyncService : Service() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var pollingJob: Job? = null
    private val api by lazy { CalteroApiClient.getInstance(applicationContext) }

    override fun onCreate() {
        super.onCreate()
        CalteroNotificationHelper(this).createChannels()
    }

    /**
     * A logged-out start stops at once and is not restarted; otherwise START_STICKY asks the
     * system to recreate the service after a kill.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!api.isLoggedIn()) {
            stopSelf()
            return START_NOT_STICKY
        }
        startInForeground()
        // Repeated start commands reuse the running loop, so only one polling job exists per
        // service instance.
        if (pollingJob == null) {
            pollingJob = scope.launch {
                while (isActive) {
                    // Logout is rechecked every cycle so the loop ends itself instead of polling
                    // without a session.
                    if (!api.isLoggedIn()) {
                        stopSelf()
                        break
                    }
                    CalteroSyncManager.getInstance(this@CalteroSyncService).sync("service")
                    // The wait runs after each sync, so cycles are at least five seconds apart
                    // plus the sync time.
                    delay(POLL_INTERVAL_MS)
                }
            }
        }
        return START_STICKY
    }

    private fun startInForeground() {
        val notification = CalteroNotificationHelper(this).buildSyncServiceNotification()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Q the data-sync foreground type is passed explicitly; older releases take no
            // type argument.
            startForeground(NOTIFICATION_ID, notification, android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Cancelling the scope also stops any coroutine launched on it, not just the polling job.
     */
    override fun onDestroy() {
        pollingJob?.cancel()
        pollingJob = null
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        const val NOTIFICATION_ID = 7101
        private const val POLL_INTERVAL_MS = 5_000L
    }
}
