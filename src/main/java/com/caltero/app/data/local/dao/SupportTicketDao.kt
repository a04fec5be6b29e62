package com.caltero.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caltero.app.data.local.entities.SupportTicketEntity

@Dao
interface SupportTicketDao {
    @Query("DELETE FROM support_tickets")
    fun clearAllTickets()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTickets(tickets: List<SupportTicketEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTicket(ticket: SupportTicketEntity)

    @Query("SELECT * FROM support_tickets ORDER BY id DESC")
    fun getAllTicketsSync(): List<SupportTicketEntity>
}
