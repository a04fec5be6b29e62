package com.caltero.app.repository

import com.caltero.app.data.local.entities.TailoringOrderEntity
import org.json.JSONObject

/**
 * Caches a newly created order locally as pending, seeding the agreed price and days from the
 * suggested values.
 */
suspend fun insertTailoringOrder(
    repository: CalteroRepository,
    orderId: Int,
    orderCode: String,
    result: JSONObject,
    tailorId: Int?,
    title: String,
    dokhtType: String,
    notes: String,
    mJson: JSONObject,
    fabric: String,
    materialsProvider: String,
    suggestedPrice: Int,
    suggestedDays: Int
) {
    val db = repository.db
    // Arguments are positional, so their order must match the entity constructor; notes fill two
    // slots, and suggested price and days each appear twice.
    db.tailoringOrderDao().insertOrder(
        TailoringOrderEntity(
            orderId,
            orderCode,
            result.optJSONObject("customer")?.optInt("id") ?: 0,
            result.optJSONObject("customer")?.optString("username") ?: repository.api.getCurrentUsername(),
            null,
            tailorId,
            result.optJSONObject("tailor")?.optString("username"),
            null,
            title,
            dokhtType,
            notes,
            mJson.toString(),
            null,
            fabric,
            notes,
            "چابهار",
            null,
            materialsProvider,
            suggestedPrice,
            suggestedDays,
            null,
            null,
            suggestedPrice,
            suggestedDays,
            "pending",
            "در انتظار بررسی خیاط",
            "request",
            "ثبت درخواست",
            false,
            0,
            null,
            suggestedDays.toFloat(),
            false,
            null,
            "هم\u200cاکنون",
            "هم\u200cاکنون"
        )
    )
}
