package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import com.caltero.app.models.Order
import com.caltero.app.ui.common.UserNamingUtils
import com.caltero.app.ui.common.normalizeCalteroUrl
import com.caltero.app.ui.common.optCleanString
import com.caltero.app.ui.common.optCleanUrl
import org.json.JSONArray

internal class OpenOrdersCallback(
    private val callback: (List<Order>, String?) -> Unit
) : CalteroApiClient.Callback<JSONArray> {
    override fun onSuccess(result: JSONArray) {
        val list = mutableListOf<Order>()
        for (i in 0 until result.length()) {
            val obj = result.optJSONObject(i) ?: continue
            val tailorObj = obj.optJSONObject("tailor")
            val customerObj = obj.optJSONObject("customer")
            // The first reference image may be an object with a URL field or a bare URL string; an
            // empty array or missing key yields an empty string.
            val urlT = obj.optJSONArray("reference_images")?.takeIf { it.length() > 0 }?.let { arr ->
                val first = arr.optJSONObject(0)
                first?.optCleanUrl("url", "image_url", "image", "file") ?: arr.optString(0, "").normalizeCalteroUrl()
            }.orEmpty()
            // With no usable reference image, the order's own image field is used; the same URL
            // fills both imageUrl and referenceImageUrl.
            val referenceUrl = if (urlT.isBlank()) obj.optCleanUrl("image_url", "image", "imageUrl") else urlT
            // Prefers remaining days, then final, then suggested, defaulting to 7; for example
            // final_days 10 alone gives "10 روز".
            val days = obj.optInt("remaining_days", obj.optInt("final_days", obj.optInt("suggested_days", 7)))
            // remainingAmount takes the final price, falling back to the suggested price, while
            // finalPrice alone defaults to 0.
            list.add(Order(
                id = obj.optInt("id"),
                code = obj.optCleanString("code", "NZ-${obj.optInt("id")}"),
                status = obj.optCleanString("status", "waiting_tailor"),
                stage = obj.optCleanString("current_stage", obj.optCleanString("stage", "request")),
                title = obj.optCleanString("title", "سفارش آزاد سوزن\u200cدوزی"),
                modelDescription = obj.optCleanString("description", obj.optCleanString("model_description", "")),
                remainingAmount = obj.optInt("final_price", obj.optInt("suggested_price", 0)),
                tailorName = UserNamingUtils.getDisplayName(tailorObj?.optCleanString("business_name"), tailorObj?.optCleanString("username")),
                customerName = UserNamingUtils.getDisplayName(customerObj?.optCleanString("business_name"), customerObj?.optCleanString("username")),
                imageUrl = referenceUrl,
                createdAt = obj.optCleanString("created_at", ""),
                statusDisplay = obj.optCleanString("status_display", "سفارش آزاد"),
                stageDisplay = obj.optCleanString("stage_display", "در انتظار خیاط داوطلب"),
                isPaid = obj.optBoolean("is_paid", false),
                escrowHeld = obj.optInt("escrow_held", 0),
                finalPrice = obj.optInt("final_price", 0),
                trackingCode = obj.optCleanString("tracking_code", ""),
                tailorAvatar = tailorObj?.optCleanUrl("avatar_url", "avatar") ?: "",
                customerAvatar = customerObj?.optCleanUrl("avatar_url", "avatar") ?: "",
                referenceImageUrl = referenceUrl,
                clothingType = obj.optCleanString("clothing_type", "سوزن\u200cدوزی"),
                city = obj.optCleanString("city", "زاهدان"),
                remainingDaysText = "$days روز",
                tailorVerified = tailorObj?.optBoolean("is_verified", false) ?: false,
                customerVerified = customerObj?.optBoolean("is_verified", true) ?: true,
                suggestedPrice = obj.optInt("suggested_price", 0),
                suggestedDays = obj.optInt("suggested_days", 7),
                finalDays = obj.optInt("final_days", 7)
            ))
        }
        callback(list, null)
    }

    override fun onError(error: String) { callback(emptyList(), error) }
}
