package com.caltero.app.core

import org.json.JSONObject

internal class FetchPremiumPlansCallback(private val onDone: (Result<List<PremiumPlanDto>>) -> Unit) : (Result<JSONObject>) -> Unit {
    override fun invoke(r: Result<JSONObject>) {
        // Plans are read from "plans", not "results"; a missing array gives an empty list.
        r.fold(onSuccess = { json ->
            val arr = json.optJSONArray("plans") ?: org.json.JSONArray()
            val list = (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                // Missing fields take defaults: duration 30 days, prices and monthly equivalent 0,
                // featured false. A plan with no price therefore looks free, so callers cannot
                // tell a zero price from an absent one.
                PremiumPlanDto(
                    id = ApiClient.optStr(o, "id"),
                    title = ApiClient.optStr(o, "title"),
                    durationDays = ApiClient.optIntSafe(o, "duration_days", 30),
                    priceToman = ApiClient.optLongSafe(o, "price_toman", 0L),
                    priceRial = ApiClient.optLongSafe(o, "price_rial", 0L),
                    monthlyEquivalent = ApiClient.optLongSafe(o, "monthly_equivalent", 0L),
                    discountLabel = ApiClient.optStr(o, "discount_label"),
                    featured = ApiClient.optBoolSafe(o, "featured", false),
                )
            }
            onDone(Result.success(list))
        }, onFailure = { onDone(Result.failure(it)) })
    }
}
