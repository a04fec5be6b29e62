/*
 * Immutable value for one negotiation message; the price, day count and attachment URL default to
 * zero or empty when a constructor call omits them.
 */
package com.caltero.app.core

import org.json.JSONObject

data class NegotiationMessageDto(
    val id: Int,
    val senderUsername: String,
    val senderName: String,
    val isMine: Boolean,
    val messageType: String,
    val body: String,
    val proposedPriceRial: Long = 0L,
    val proposedDays: Int = 0,
    val attachmentUrl: String = "",
    val createdAtLabel: String,
) {
    companion object {
        /**
         * The JSON key mapping lives in ApiClient, not in this class.
         */
        fun fromJson(json: JSONObject): NegotiationMessageDto = ApiClient.parseNegotiationMessageDto(json)
    }
}
