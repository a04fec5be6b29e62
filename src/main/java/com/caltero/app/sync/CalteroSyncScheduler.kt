package com.caltero.app.sync

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * Centralized orchestrator for Caltero background sync tasks.
 * Schedules both periodic background queue synchronization and instant on-demand sync.
 */
object CalteroSyncScheduler {

    private const val PERIODIC_NAME = "caltero_periodic_sync"
    private const val IMMEDIATE_NAME = "caltero_immediate_sync"

    /**
     * Shared by both requests; work waits until a network connection is available.
     */
    private val networkConstraint = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    /**
     * Schedule the periodic sync worker every 15 minutes while a network connection is available.
     */
    fun schedule(context: Context) {
        // Fifteen minutes is the shortest interval WorkManager accepts for periodic work.
        val periodicRequest = PeriodicWorkRequest.Builder(
            CalteroSyncWorker::class.java, 15, TimeUnit.MINUTES
        )
            .setConstraints(networkConstraint)
            .build()

        // KEEP leaves an already scheduled periodic job untouched, so calling this on every start
        // does not reset its timer.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            PERIODIC_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            periodicRequest
        )
    }

    /**
     * Initiate instant one-time background catch-up.
     */
    fun syncNow(context: Context) {
        val immediateRequest = OneTimeWorkRequest.Builder(CalteroSyncWorker::class.java)
            .setConstraints(networkConstraint)
            .build()

        // REPLACE cancels a pending immediate request and enqueues the new one, so repeated calls
        // leave only one pending catch-up.
        WorkManager.getInstance(context).enqueueUniqueWork(
            IMMEDIATE_NAME,
            ExistingWorkPolicy.REPLACE,
            immediateRequest
        )
    }

    /**
     * Directly starts the sync service, as a foreground service on Android O and later.
     */
    fun startInstant(context: Context) {
        val intent = Intent(context, CalteroSyncService::class.java)
        // From O onward a background start needs startForegroundService, and the service must then
        // call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, intent)
        } else {
            context.startService(intent)
        }
    }

    /**
     * Directly shuts down the sync service.
     */
    fun stopInstant(context: Context) {
        val intent = Intent(context, CalteroSyncService::class.java)
        context.stopService(intent)
    }
}
