package com.caltero.app.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Keyed by entityId alone, so deleting two entity types that share an id keeps only one row, and a
 * repeat delete of the same id replaces the earlier tombstone under a REPLACE insert.
 */
@Entity(tableName = "sync_tombstones")
data class TombstoneEntity(
    val entityType: String,
    
    @PrimaryKey
    val entityId: String,
    
    val deletedAt: Long = System.currentTimeMillis(),
    
    val isSynced: Boolean = false
)
