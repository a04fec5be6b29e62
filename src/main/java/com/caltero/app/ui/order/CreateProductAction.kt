package com.caltero.app.ui.order

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.caltero.app.repository.CalteroRepository

/**
 * parsedPrice is fixed when the action is built, so it reflects the price text at that moment.
 */
internal class CreateProductAction(private val parsedPrice: Long, private val context: Context, private val repo: CalteroRepository, private val prTitle: MutableState<String>, private val prBusy: MutableState<Boolean>, private val prCategory: MutableState<String>, private val prStock: MutableState<String>, private val prDesc: MutableState<String>, private val showAddProductDialog: MutableState<Boolean>, private val prPrice: MutableState<String>, private val refreshTrigger: MutableIntState) : Function0<Unit> {
    override fun invoke() {
        // A blank or whitespace-only title, or a price of zero or below, stops the request before
        // busy is set.
        if (prTitle.value.trim().isEmpty() || parsedPrice <= 0L) {
            Toast.makeText(context, "\u0644\u0637\u0641\u0627 \u0639\u0646\u0648\u0627\u0646 \u0648 \u0642\u06cc\u0645\u062a \u0645\u062d\u0635\u0648\u0644 \u0631\u0627 \u0648\u0627\u0631\u062f \u0641\u0631\u0645\u0627\u06cc\u06cc\u062f", Toast.LENGTH_SHORT).show()
            return
        }
        // Set before the call so the label shows progress until a callback clears it.
        prBusy.value = true
        // Only the title is trimmed; category and description are sent as typed.
        repo.api.createProduct(
            prTitle.value.trim(),
            parsedPrice,
            prCategory.value,
            // Stock falls back to 1 when the input is not a number.
            prStock.value.toIntOrNull() ?: 1,
            prDesc.value,
            ProductCreateCallback(context, prBusy, showAddProductDialog, prTitle, prPrice, refreshTrigger)
        )
    }
}
