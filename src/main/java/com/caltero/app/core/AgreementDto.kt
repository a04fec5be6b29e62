/*
 * Immutable agreement record carrying rial price and deposit, duration, stage count and status,
 * with resultingOrderId defaulting to 0 when omitted.
 */
package com.caltero.app.core

import org.json.JSONObject

data class AgreementDto(
    val id: Int,
    val requestId: Int,
    val proposalId: Int,
    val title: String,
    val totalPriceRial: Long,
    val depositRial: Long,
    val estimatedDays: Int,
    val stagesCount: Int,
    val status: String,
    val statusDisplay: String,
    val resultingOrderId: Int = 0,
    val createdAtLabel: String,
) {
    companion object {
        /**
         * Mapping from JSON is done entirely by ApiClient.parseAgreementDto, so field handling
         * lives there.
         */
        fun fromJson(json: JSONObject): AgreementDto = ApiClient.parseAgreementDto(json)
    }
}
