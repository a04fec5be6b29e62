/*
 * Holds one revision request on an order, with its reason and status.
 */
package com.caltero.app.core

data class OrderRevisionDto(
    val id: Int,
    val reason: String,
    val description: String,
    val status: String,
    val statusDisplay: String,
    val createdAtLabel: String,
)
