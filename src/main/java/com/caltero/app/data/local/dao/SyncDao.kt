package com.caltero.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.caltero.app.data.local.entities.OutboxMutationEntity
import com.caltero.app.data.local.entities.TombstoneEntity

/** The offline outbox and the tombstones of local deletions, for sync.OutboxProcessor. */
@Dao
interface SyncDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun enqueueMutation(mutation: OutboxMutationEntity)

    /** Oldest first, so mutations reach the server in the order they were made. */
    @Query("SELECT * FROM sync_outbox WHERE status = 'PENDING' ORDER BY createdAt ASC")
    fun getPendingMutations(): List<OutboxMutationEntity>

    @Update
    fun updateMutation(mutation: OutboxMutationEntity)

    @Query("DELETE FROM sync_outbox WHERE mutationId = :mutationId")
    fun removeMutation(mutationId: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun recordTombstone(tombstone: TombstoneEntity)

    @Query("SELECT * FROM sync_tombstones WHERE isSynced = 0")
    fun getUnsyncedTombstones(): List<TombstoneEntity>

    @Query("UPDATE sync_tombstones SET isSynced = 1 WHERE entityType = :entityType AND entityId = :entityId")
    fun markTombstoneSynced(entityType: String, entityId: String)
}
