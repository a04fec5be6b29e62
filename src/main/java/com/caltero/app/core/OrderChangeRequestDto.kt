/*
 * Immutable record of one change request, pairing raw and display strings for its type and status.
 */
package com.caltero.app.core

data class OrderChangeRequestDto(
    val id: Int,
    val requestType: String,
    val requestTypeDisplay: String,
    val reason: String,
    val additionalDays: Int,
    val status: String,
    val statusDisplay: String,
    val decisionNote: String,
    val createdAtLabel: String,
)
