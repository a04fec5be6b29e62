package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import com.caltero.app.models.Product
import com.caltero.app.ui.common.UserNamingUtils
import com.caltero.app.ui.common.optCleanString
import com.caltero.app.ui.common.optCleanUrl
import org.json.JSONArray

/**
 * Maps a JSON array of products into a list and hands it back with a null error, or an empty list
 * with the error message on failure.
 */
internal class FetchMyProductsCallback(
    private val callback: (List<Product>, String?) -> Unit
) : CalteroApiClient.Callback<JSONArray> {
    override fun onSuccess(result: JSONArray) {
        val list = mutableListOf<Product>()
        for (i in 0 until result.length()) {
            // Elements that are not JSON objects are skipped, so the list can be shorter than the
            // array.
            val obj = result.optJSONObject(i) ?: continue
            val seller = obj.optJSONObject("seller")
            list.add(Product(
                id = obj.optInt("id"),
                title = obj.optCleanString("title", "محصول"),
                description = obj.optCleanString("description", ""),
                price = obj.optInt("price", 0),
                category = obj.optCleanString("category", "accessory"),
                imageUrl = obj.optCleanUrl("image_url", "image", "imageUrl"),
                stock = obj.optInt("stock", 1),
                sellerName = UserNamingUtils.getDisplayName(seller?.optCleanString("business_name"), seller?.optCleanString("username")),
                sellerAvatar = seller?.optCleanUrl("avatar_url", "avatar") ?: "",
                sellerUsername = seller?.optCleanString("username", "") ?: "",
                sellerPhone = seller?.optCleanString("business_phone", seller.optCleanString("phone_number", "")) ?: "",
                sellerIsVerified = seller?.optBoolean("is_verified", true) ?: true,
                isActive = obj.optBoolean("is_active", true),
                createdAt = obj.optCleanString("created_at", "")
            ))
        }
        callback(list, null)
    }

    override fun onError(error: String) { callback(emptyList(), error) }
}
