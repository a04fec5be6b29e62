package com.caltero.app.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Persisted outbox row representing a pending offline mutation.
 */
@Entity(tableName = "sync_outbox")
data class OutboxMutationEntity(
    @PrimaryKey val mutationId: String = UUID.randomUUID().toString(),
    val idempotencyKey: String = UUID.randomUUID().toString(),
    val actionType: String,
    val endpoint: String,
    val httpMethod: String = "POST",
    val payloadJson: String,
    val retryCount: Int = 0,
    val maxRetries: Int = 5,
    val status: String = STATUS_PENDING,
    val lastError: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
) {
    /**
     * Status strings move a row from PENDING through PROCESSING to COMPLETED, or to FAILED.
     * Defaults give each new row fresh UUIDs, zero retries and a cap of five.
     */
    companion object {
        const val STATUS_PENDING = "PENDING"
        const val STATUS_PROCESSING = "PROCESSING"
        const val STATUS_FAILED = "FAILED"
        const val STATUS_COMPLETED = "COMPLETED"
    }
}
