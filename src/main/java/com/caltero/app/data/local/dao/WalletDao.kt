package com.caltero.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caltero.app.data.local.entities.WalletTransactionEntity

@Dao
interface WalletDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTransactions(transactions: List<WalletTransactionEntity>)

    @Query("SELECT * FROM wallet_transactions_cache ORDER BY id DESC")
    fun getAllTransactionsSync(): List<WalletTransactionEntity>
}
