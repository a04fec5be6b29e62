/*
 * Holds one order shipment; direction and status pair codes with display text, while method has
 * only display text.
 */
package com.caltero.app.core

data class OrderShipmentDto(
    val id: Int,
    val direction: String,
    val directionDisplay: String,
    val methodDisplay: String,
    val carrier: String,
    val trackingCode: String,
    val status: String,
    val statusDisplay: String,
    val costRial: Long,
    val addressText: String,
    val customerConfirmed: Boolean,
)
