package com.caltero.app.ui.shop

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.caltero.app.CalteroApiClient
import com.caltero.app.models.Product
import com.caltero.app.repository.CalteroRepository
import org.json.JSONObject

/**
 * Sets a product's active flag on the server, and changes the local list only after success.
 */
private class ToggleActive(
    private val repository: CalteroRepository,
    private val product: Product,
    private val products: MutableState<List<Product>>,
    private val context: Context
) : (Boolean) -> Unit {
    override fun invoke(active: Boolean) {
        repository.api.updateProductActive(product.id, active, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // Replaces just the matching item, copying it with the new flag; if the product
                // has already left the list, nothing changes.
                products.value = products.value.map { item -> if (item.id == product.id) item.copy(active = active) else item }
            }

            override fun onError(error: String) {
                // A blank error message falls back to the generic failure text.
                Toast.makeText(
                    context,
                    error.ifBlank { "تغییر وضعیت انجام نشد." },
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }
}
