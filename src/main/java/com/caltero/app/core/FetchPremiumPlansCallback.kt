/*
 * Builds premium plan entries from the plans array of a JSON reply and gives them to onDone,
 * forwarding any failure unchanged.
 */
package com.caltero.app.core

import org.json.JSONObject
import com.caltero.app.core.ApiClient.optBoolSafe
import com.caltero.app.core.ApiClient.optIntSafe
import com.caltero.app.core.ApiClient.optLongSafe
import com.caltero.app.core.ApiClient.optStr

internal class FetchPremiumPlansCallback(private val onDone: (Result<List<PremiumPlanDto>>) -> Unit) : (Result<JSONObject>) -> Unit {
    override fun invoke(r: Result<JSONObject>) {
        r.fold(onSuccess = { json ->
            val arr = json.optJSONArray("plans") ?: org.json.JSONArray()
            val list = (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                // Missing numeric and boolean fields fall back to the defaults given here, so a
                // plan without duration_days becomes a 30-day plan with zero prices unless those
                // are set, and is not featured.
                PremiumPlanDto(
                    id = o.optStr("id"),
                    title = o.optStr("title"),
                    durationDays = o.optIntSafe("duration_days", 30),
                    priceToman = o.optLongSafe("price_toman", 0L),
                    priceRial = o.optLongSafe("price_rial", 0L),
                    monthlyEquivalent = o.optLongSafe("monthly_equivalent", 0L),
                    discountLabel = o.optStr("discount_label"),
                    featured = o.optBoolSafe("featured", false),
                )
            }
            onDone(Result.success(list))
        }, onFailure = { onDone(Result.failure(it)) })
    }
}
