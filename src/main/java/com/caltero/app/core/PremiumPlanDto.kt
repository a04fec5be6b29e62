/*
 * Describes a premium plan built from server JSON: its duration, separate toman and rial prices, a
 * monthly figure and display labels.
 */
package com.caltero.app.core

import org.json.JSONObject

data class PremiumPlanDto(
    val id: String,
    val title: String,
    val durationDays: Int,
    val priceToman: Long,
    val priceRial: Long,
    val monthlyEquivalent: Long,
    val discountLabel: String,
    val featured: Boolean
) {
    /**
     * with(ApiClient) brings optStr, optIntSafe, optLongSafe and optBoolSafe into scope, so they
     * can be called on JSONObject here.
     */
    companion object {
        /** Missing fields read as a 30-day plan with zero prices, not featured. */
        fun fromJson(json: JSONObject): PremiumPlanDto = with(ApiClient) {
            // monthlyEquivalent is taken as the server sends it and is not computed from price and
            // duration.
            PremiumPlanDto(
                id = json.optStr("id"),
                title = json.optStr("title"),
                durationDays = json.optIntSafe("duration_days", 30),
                priceToman = json.optLongSafe("price_toman", 0L),
                priceRial = json.optLongSafe("price_rial", 0L),
                monthlyEquivalent = json.optLongSafe("monthly_equivalent", 0L),
                discountLabel = json.optStr("discount_label"),
                featured = json.optBoolSafe("featured", false),
            )
        }
    }
}
