package com.caltero.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.caltero.app.data.local.entities.TailoringOrderEntity
import kotlinx.coroutines.flow.Flow

/** Implemented by the committed TailoringOrderDao_Impl, which CalteroDatabase hands out. */
@Dao
interface TailoringOrderDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrders(orders: List<TailoringOrderEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrder(order: TailoringOrderEntity)

    @Update
    suspend fun updateOrder(order: TailoringOrderEntity)

    @Query("UPDATE tailoring_orders SET status = :status, statusDisplay = :statusDisplay WHERE id = :orderId")
    suspend fun updateOrderStatus(orderId: Int, status: String?, statusDisplay: String?)

    @Query("DELETE FROM tailoring_orders WHERE id = :orderId")
    suspend fun deleteOrder(orderId: Int)

    @Query("DELETE FROM tailoring_orders")
    suspend fun clearOrders()

    @Query("SELECT * FROM tailoring_orders ORDER BY createdAt DESC")
    fun getAllOrders(): Flow<List<TailoringOrderEntity>>

    @Query("SELECT * FROM tailoring_orders WHERE customerId = :customerId ORDER BY createdAt DESC")
    fun getOrdersAsCustomer(customerId: Int): Flow<List<TailoringOrderEntity>>

    @Query("SELECT * FROM tailoring_orders WHERE tailorId = :tailorId ORDER BY createdAt DESC")
    fun getOrdersAsTailor(tailorId: Int): Flow<List<TailoringOrderEntity>>

    @Query("SELECT * FROM tailoring_orders WHERE id = :id LIMIT 1")
    fun getOrderById(id: Int): Flow<TailoringOrderEntity?>

    @Query("SELECT * FROM tailoring_orders WHERE code = :code LIMIT 1")
    fun getOrderByCode(code: String?): Flow<TailoringOrderEntity?>

    @Query("SELECT * FROM tailoring_orders ORDER BY createdAt DESC")
    suspend fun getAllOrdersSync(): List<TailoringOrderEntity>
}
