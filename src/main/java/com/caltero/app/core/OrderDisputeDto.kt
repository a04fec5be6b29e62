/*
 * Immutable record of one dispute, holding text fields plus two Long amounts named in rial.
 */
package com.caltero.app.core

data class OrderDisputeDto(
    val id: Int,
    val reason: String,
    val description: String,
    val status: String,
    val statusDisplay: String,
    val resolutionDisplay: String,
    val decision: String,
    val refundAmountRial: Long,
    val tailorAmountRial: Long,
)
