package com.caltero.app.ui.shop

import androidx.compose.runtime.MutableState
import com.caltero.app.CalteroApiClient
import com.caltero.app.models.Product
import org.json.JSONArray

/**
 * Picks the one product with productId out of a full product list response.
 */
internal class ProductDetailLoadCallback(
    private val productId: Int,
    private val isLoading: MutableState<Boolean>,
    private val product: MutableState<Product?>,
) : CalteroApiClient.Callback<JSONArray> {
    override fun onSuccess(result: JSONArray) {
        // Cleared before parsing so loading ends even when no entry matches.
        isLoading.value = false
        val len = result.length()
        // Searches the full list for the entry matching the requested product
        for (i in 0 until len) {
            // Non-object entries are skipped; if none match, product keeps its previous value.
            val obj = result.optJSONObject(i) ?: continue
            if (obj.optInt("id") == productId) {
                product.value = parseProductJson(obj)
                break
            }
        }
    }

    /**
     * On error only loading ends; product is left unchanged.
     */
    override fun onError(err: String) {
        isLoading.value = false
    }
}
