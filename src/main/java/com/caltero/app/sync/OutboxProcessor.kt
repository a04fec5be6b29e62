package com.caltero.app.sync

import android.content.Context
import android.util.Log
import com.caltero.app.CalteroApiClient
import com.caltero.app.data.local.CalteroDatabase
import com.caltero.app.data.local.dao.SyncDao
import com.caltero.app.data.local.entities.OutboxMutationEntity
import com.caltero.app.data.local.entities.TombstoneEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class OutboxProcessor(private val context: Context) {
    private val db = CalteroDatabase.getInstance(context)
    private val syncDao: SyncDao = db.syncDao()
    private val api = CalteroApiClient.getInstance(context)

    companion object {
        private const val TAG = "OutboxProcessor"
        @Volatile private var instance: OutboxProcessor? = null

        fun getInstance(context: Context): OutboxProcessor {
            return instance ?: synchronized(this) {
                // The application context is kept because the singleton outlives any Activity that
                // calls this.
                instance ?: OutboxProcessor(context.applicationContext).also { instance = it }
            }
        }
    }

    /**
     * Enqueues a write mutation offline to be synced to server.
     */
    suspend fun enqueue(
        actionType: String,
        endpoint: String,
        httpMethod: String = "POST",
        payloadJson: String
    ): String = withContext(Dispatchers.IO) {
        val mutationId = UUID.randomUUID().toString()
        // The idempotency key is generated once and stored with the row, so every retry of this
        // mutation resends the same key and the server can recognise a repeat.
        val idempotencyKey = UUID.randomUUID().toString()

        val mutation = OutboxMutationEntity(
            mutationId = mutationId,
            idempotencyKey = idempotencyKey,
            actionType = actionType,
            endpoint = endpoint,
            httpMethod = httpMethod,
            payloadJson = payloadJson,
            status = "PENDING"
        )
        syncDao.enqueueMutation(mutation)
        Log.d(TAG, "Enqueued mutation ${mutation.mutationId} for $actionType")

        // Trigger a sync
        CalteroSyncScheduler.syncNow(context)
        // The generated mutationId is returned so callers can refer to this queued write later.
        mutation.mutationId
    }

    suspend fun recordLocalDeletion(entityType: String, entityId: String) = withContext(Dispatchers.IO) {
        val tombstone = TombstoneEntity(
            entityType = entityType,
            entityId = entityId,
            deletedAt = System.currentTimeMillis(),
            isSynced = false
        )
        syncDao.recordTombstone(tombstone)
        Log.d(TAG, "Recorded tombstone for $entityType:$entityId")
    }

    /**
     * Processes all PENDING mutations and tombstones.
     * Returns true if everything was successful, or false if it encountered errors or needs retry.
     */
    suspend fun processOutbox(): Boolean = withContext(Dispatchers.IO) {
        if (!api.isLoggedIn()) {
            // A logged-out user counts as success, so the caller does not treat the outbox as
            // needing a retry.
            return@withContext true // nothing to do while logged out
        }

        val mutations = syncDao.getPendingMutations()
        if (mutations.isEmpty()) return@withContext true

        Log.d(TAG, "Processing ${mutations.size} pending mutations from outbox...")

        var allSuccessful = true
        for (mutation in mutations) {
            // With maxRetries of 5, a mutation that has already failed 5 times is marked FAILED
            // here rather than sent a sixth time.
            if (mutation.retryCount >= mutation.maxRetries) {
                syncDao.updateMutation(mutation.copy(status = "FAILED", updatedAt = System.currentTimeMillis()))
                continue
            }

            // PROCESSING is written before the network call, so the row shows as in flight while
            // the request is outstanding.
            syncDao.updateMutation(mutation.copy(status = "PROCESSING", updatedAt = System.currentTimeMillis()))

            val success = executeSingleMutation(mutation)
            if (success) {
                syncDao.removeMutation(mutation.mutationId)
                Log.d(TAG, "Mutation ${mutation.mutationId} (${mutation.actionType}) completed successfully.")
            } else {
                // The copy is built from the row as it was loaded, so the PROCESSING status is
                // replaced and retryCount rises by one from the stored value.
                syncDao.updateMutation(
                    mutation.copy(
                        retryCount = mutation.retryCount + 1,
                        status = "PENDING",
                        updatedAt = System.currentTimeMillis()
                    )
                )
                Log.w(TAG, "Mutation ${mutation.mutationId} failed. Retry count: ${mutation.retryCount + 1}")
                allSuccessful = false
                // Stopping at the first failure keeps mutations in order: later entries wait until
                // this one succeeds, instead of reaching the server ahead of the write they may
                // depend on.
                break // Stop processing on error
            }
        }

        // After processing mutations, handle tombstones
        processTombstones()

        allSuccessful
    }

    private suspend fun executeSingleMutation(mutation: OutboxMutationEntity): Boolean = withContext(Dispatchers.IO) {
        // suspendCoroutine allows exactly one resume, so the callback must call either onSuccess
        // or onError exactly once.
        suspendCoroutine { continuation ->
            api.executeWithIdempotency(
                method = mutation.httpMethod,
                endpoint = mutation.endpoint,
                bodyJson = mutation.payloadJson,
                idempotencyKey = mutation.idempotencyKey,
                callback = object : CalteroApiClient.Callback<JSONObject> {
                    override fun onSuccess(result: JSONObject) {
                        continuation.resume(true)
                    }

                    override fun onError(error: String) {
                        Log.e(TAG, "Mutation error: $error")
                        continuation.resume(false)
                    }
                }
            )
        }
    }

    private suspend fun processTombstones() = withContext(Dispatchers.IO) {
        val tombstones = syncDao.getUnsyncedTombstones()
        for (tombstone in tombstones) {
            syncDao.markTombstoneSynced(tombstone.entityType, tombstone.entityId)
        }
    }
}
