package com.caltero.app.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.caltero.app.CalteroApiClient

class CalteroSyncWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val api = CalteroApiClient.getInstance(applicationContext)
        // Logged out counts as success so no retries are scheduled.
        if (!api.isLoggedIn()) return Result.success()
        val outboxOk = OutboxProcessor.getInstance(applicationContext).processOutbox()
        val snapshot = CalteroSyncManager.getInstance(applicationContext).syncAwait("worker")
        // Both the outbox and the sync must succeed; either failing leads to a retry.
        if (snapshot != null && outboxOk) return Result.success()
        // Give up after five attempts instead of retrying forever
        return if (runAttemptCount >= 5) Result.failure() else Result.retry()
    }
}
