package com.caltero.app.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "support_tickets")
data class SupportTicketEntity(
    @PrimaryKey val id: Int,
    val title: String,
    val content: String,
    val category: String,
    val status: String,
    val priority: String,
    val repliesCount: Int,
    val createdAt: String
)
