package com.caltero.app.models

/** A support ticket as the support screens list it. */
data class SupportTicket(
    val id: Int,
    val title: String,
    val content: String,
    val category: String,
    val status: String,
    val priority: String,
    val createdAt: String,
)
