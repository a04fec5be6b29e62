/*
 * Holds one reply in a ticket's thread, flagged when an admin wrote it.
 */
package com.caltero.app.core

data class SupportTicketReplyDto(
    val id: Int,
    val authorName: String,
    val isAdmin: Boolean,
    val content: String,
    val createdAtLabel: String,
)
