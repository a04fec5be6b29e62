package com.caltero.app.ui.shop

import androidx.compose.runtime.MutableState
import com.caltero.app.CalteroApiClient
import com.caltero.app.models.Product
import com.caltero.app.ui.common.UserNamingUtils
import com.caltero.app.ui.common.optCleanString
import com.caltero.app.ui.common.optCleanUrl
import org.json.JSONArray

/**
 * Replaces the shop list with every object entry of the response, dropping non-objects.
 */
internal class ShopProductsCallback(
    private val isLoading: MutableState<Boolean>,
    private val products: MutableState<List<Product>>,
) : CalteroApiClient.Callback<JSONArray> {
    override fun onSuccess(result: JSONArray) {
        isLoading.value = false
        val list = mutableListOf<Product>()
        for (i in 0 until result.length()) {
            val obj = result.optJSONObject(i) ?: continue
            // A missing seller object yields empty username, business name and avatar.
            val seller = obj.optJSONObject("seller")
            val sUsername = seller?.let { it.optCleanString("username", "") } ?: ""
            val sBiz = seller?.let { it.optCleanString("business_name", "") } ?: ""
            // Image and avatar prefer the "_url" key and fall back to the bare key when blank;
            // stock defaults to 1 and price to 0.
            list.add(
                Product(
                    id = obj.optInt("id"),
                    title = obj.optCleanString("title", "محصول نژوا"),
                    description = obj.optCleanString("description", ""),
                    price = obj.optInt("price", 0),
                    category = obj.optCleanString("category", "سایر"),
                    imageUrl = obj.optCleanUrl("image_url")
                        .ifBlank { obj.optCleanUrl("image") },
                    stock = obj.optInt("stock", 1),
                    sellerName = UserNamingUtils.getDisplayName(
                        sBiz,
                        sUsername
                    ),
                    sellerAvatar = (seller?.let { it.optCleanUrl("avatar_url") } ?: "")
                        .ifBlank { seller?.let { it.optCleanUrl("avatar") } ?: "" },
                    sellerUsername = sUsername
                )
            )
        }
        // Assigned once after the loop so observers see the whole list, never a partial one; an
        // empty response clears the list.
        products.value = list
    }

    /**
     * The previous list is kept on error.
     */
    override fun onError(error: String) {
        isLoading.value = false
    }
}
