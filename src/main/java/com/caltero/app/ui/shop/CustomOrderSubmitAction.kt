package com.caltero.app.ui.shop

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.caltero.app.models.Product
import com.caltero.app.repository.CalteroRepository

/**
 * Submits a custom-order request for the product currently held in state, reporting completion
 * through CustomOrderCallback.
 */
internal class CustomOrderSubmitAction(
    private val repo: CalteroRepository,
    private val isOrderingCustom: MutableState<Boolean>,
    private val product: MutableState<Product?>,
    private val customOrderTitle: MutableState<String>,
    private val customOrderDesc: MutableState<String>,
    private val customOrderDays: MutableIntState,
    private val context: Context,
    private val showCustomOrderDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Set before the request so the button label switches to its sending text while the call
        // is in flight.
        isOrderingCustom.value = true
        val api = repo.api
        // Requires a selected product; a null product throws here, after the sending flag is
        // already set.
        val p = product.value!!
        // A blank title falls back to one derived from the product's title
        val title =
            customOrderTitle.value.ifBlank { "سفارش دوخت: ${product.value!!.title}" }
        // A blank description is sent as null rather than an empty string.
        api.orderCustomProduct(
            productId = p.id,
            title = title,
            description = customOrderDesc.value.ifBlank { null },
            daysOffset = customOrderDays.intValue,
            callback = CustomOrderCallback(context, isOrderingCustom, showCustomOrderDialog),
        )
    }
}
