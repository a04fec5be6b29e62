package com.caltero.app.ui.shop

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.caltero.app.models.Product
import com.caltero.app.repository.CalteroRepository

/**
 * Deletes on the server first; the item stays visible until the callback reports success.
 */
private class DeleteProductClick(
    private val repository: CalteroRepository,
    private val product: Product,
    private val context: Context,
    private val products: MutableState<List<Product>>
) : () -> Unit {
    override fun invoke() {
        repository.deleteProduct(product.id) { success: Boolean, message: String? ->
            if (success) {
                // Filtering by id also removes duplicates that share the id.
                products.value = products.value.filter { item -> item.id != product.id }
                Toast.makeText(context, "محصول حذف شد.", Toast.LENGTH_SHORT).show()
            } else {
                // A null message falls back to the generic text, but an empty one is shown as it
                // is.
                Toast.makeText(context, message ?: "حذف محصول انجام نشد.", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
