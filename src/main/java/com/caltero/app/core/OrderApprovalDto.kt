/*
 * Immutable value for one order approval, pairing raw kind and status codes with their display
 * labels.
 */
package com.caltero.app.core

data class OrderApprovalDto(
    val id: Int,
    val kind: String,
    val kindDisplay: String,
    val status: String,
    val statusDisplay: String,
    val note: String,
    val createdAtLabel: String,
)
