package com.caltero.app.core

import org.json.JSONObject

/**
 * An open tailoring request from the marketplace; budgets are whole rials, city holds
 * "province / city" as the request gives them, and customerName is the public name next to the
 * customer's username.
 */
data class TailoringRequestDto(
    val id: Int,
    val code: String,
    val title: String,
    val orderType: String,
    val description: String,
    val budgetMinRial: Long,
    val budgetMaxRial: Long,
    val deadlineDays: Int,
    val city: String,
    val status: String,
    val statusDisplay: String,
    val proposalsCount: Int,
    val customerUsername: String,
    val customerName: String,
    val customerAvatarURL: String,
    val isMine: Boolean,
    val createdAtRelativePersian: String,
    val coverImageURL: String,
) {
    companion object {
        fun fromJson(json: JSONObject): TailoringRequestDto = ApiClient.parseTailoringRequestDto(json)
    }
}
