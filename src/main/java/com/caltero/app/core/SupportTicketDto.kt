/*
 * Holds one support ticket and its replies; when omitted, priority defaults to "medium" and
 * replies to an empty list.
 */
package com.caltero.app.core

data class SupportTicketDto(
    val id: Int,
    val title: String,
    val content: String,
    val category: String,
    val status: String,
    val createdAtLabel: String,
    val priority: String = "medium",
    val replies: List<SupportTicketReplyDto> = emptyList(),
    val updatedAt: String = "",
)
