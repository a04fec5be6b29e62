/*
 * Immutable value for one proposal record, with a factory that hands JSON parsing to ApiClient.
 */
package com.caltero.app.core

import org.json.JSONObject

data class ProposalDto(
    val id: Int,
    val requestId: Int,
    val requestTitle: String,
    val tailorUsername: String,
    val tailorName: String,
    val tailorAvatar: String,
    val tailorVerified: Boolean,
    val tailorRating: Float,
    val priceRial: Long,
    val estimatedDays: Int,
    val coverLetter: String,
    val status: String,
    val statusDisplay: String,
    val revisionRound: Int,
    val negotiationId: Int = 0,
    val createdAtLabel: String,
) {
    companion object {
        /**
         * This is the only way in from JSON here; the key-to-field mapping lives in ApiClient, so
         * schema changes go there.
         */
        fun fromJson(json: JSONObject): ProposalDto = ApiClient.parseProposalDto(json)
    }
}
