/*
 * Holds one customer–tailor negotiation record, including its last price and day count, and builds
 * it from JSON.
 */
package com.caltero.app.core

import org.json.JSONObject

data class NegotiationDto(
    val id: Int,
    val requestId: Int,
    val proposalId: Int,
    val requestTitle: String,
    val customerUsername: String,
    val customerName: String,
    val tailorUsername: String,
    val tailorName: String,
    val status: String,
    val lastPriceRial: Long,
    val lastDays: Int,
    val createdAtLabel: String
) {
    companion object {
        /**
         * The field mapping lives in ApiClient.parseNegotiationDto; this method only forwards the
         * object.
         */
        fun fromJson(json: JSONObject): NegotiationDto = ApiClient.parseNegotiationDto(json)
    }
}
