package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import com.caltero.app.models.Order
import com.caltero.app.ui.common.UserNamingUtils
import com.caltero.app.ui.common.normalizeCalteroUrl
import com.caltero.app.ui.common.optCleanString
import com.caltero.app.ui.common.optCleanUrl
import org.json.JSONArray

class FetchOrdersFilteredCallback(
    private val callback: (List<Order>, String?) -> Unit
) : CalteroApiClient.Callback<JSONArray> {
    override fun onSuccess(result: JSONArray) {
        val localOrders = mutableListOf<Order>()
        for (i in 0 until result.length()) {
            // Entries that are not JSON objects are skipped silently, so the result may be shorter
            // than the array.
            val item = result.optJSONObject(i) ?: continue
            val tailor = item.optJSONObject("tailor")
            val customer = item.optJSONObject("customer")
            val referenceImages = item.optJSONArray("reference_images")
            // The first reference image may be an object with one of several URL keys or a bare
            // string; only index 0 is used.
            val imageUrl = if (referenceImages != null && referenceImages.length() > 0) {
                val first = referenceImages.optJSONObject(0)
                if (first != null) {
                    first.optCleanUrl("url", "image_url", "image", "file")
                } else {
                    referenceImages.optString(0, "").normalizeCalteroUrl()
                }
            } else ""
            // When there is no usable reference image, the item's own image fields supply the URL,
            // so avatarUrl and referenceImageUrl always match.
            val finalImage = imageUrl.ifBlank { item.optCleanUrl("image_url", "image", "imageUrl") }
            // Fallback chain: remaining_days, then final_days, then suggested_days, then 4. For
            // example, with no remaining_days and final_days 10, the value is 10.
            val daysValue = item.optInt("remaining_days", item.optInt("final_days", item.optInt("suggested_days", 4)))
            // Only listed counts get a worded Persian label; any other count, such as 9, becomes
            // "9 روز".
            val deliveryDays = when (daysValue) {
                1 -> "یک روز"
                2 -> "دو روز"
                3 -> "سه روز"
                4 -> "چهار روز"
                5 -> "پنج روز"
                6 -> "شش روز"
                7 -> "هفت روز"
                10 -> "ده روز"
                12 -> "دوازده روز"
                14 -> "دو هفته"
                else -> "$daysValue روز"
            }

            localOrders.add(
                Order(
                    id = item.optInt("id"),
                    code = item.optCleanString("code", "NZ-${item.optInt("id")}"),
                    status = item.optCleanString("status", "pending"),
                    stage = item.optCleanString("current_stage", item.optCleanString("stage", "request")),
                    title = item.optCleanString("title", "سفارش دوخت سنتی"),
                    description = item.optCleanString("description", item.optCleanString("model_description", "")),
                    finalPrice = item.optInt("final_price", item.optInt("suggested_price", 0)),
                    tailorUsername = UserNamingUtils.getDisplayName(tailor?.optCleanString("business_name"), tailor?.optCleanString("username")),
                    customerUsername = UserNamingUtils.getDisplayName(customer?.optCleanString("business_name"), customer?.optCleanString("username")),
                    avatarUrl = finalImage,
                    createdAt = item.optCleanString("created_at", ""),
                    status_display = item.optCleanString("status_display", ""),
                    stage_display = item.optCleanString("stage_display", ""),
                    is_paid = item.optBoolean("is_paid", false),
                    escrow_held = item.optInt("escrow_held", 0),
                    final_price = item.optInt("final_price", 0),
                    tracking_code = item.optCleanString("tracking_code", ""),
                    tailor_avatar_url = tailor?.optCleanUrl("avatar_url", "avatar") ?: "",
                    customer_avatar_url = customer?.optCleanUrl("avatar_url", "avatar") ?: "",
                    referenceImageUrl = finalImage,
                    clothingType = item.optCleanString("clothing_type", "سرتوپ"),
                    preferredCity = item.optCleanString("city", "زاهدان"),
                    expectedDelivery = deliveryDays,
                    isTailorVerified = tailor?.optBoolean("is_verified", true) ?: true,
                    isCustomerVerified = customer?.optBoolean("is_verified", true) ?: true,
                    suggested_price = item.optInt("suggested_price", 0),
                    suggested_days = item.optInt("suggested_days", 7),
                    final_days = item.optInt("final_days", 7)
                )
            )
        }
        // Called on whatever thread the API client uses for onSuccess; no handler post is done
        // here.
        callback(localOrders, null)
    }
    /**
     * Errors always deliver an empty list with the message, with no cache fallback here.
     */
    override fun onError(error: String) {
        callback(emptyList(), error)
    }
}
