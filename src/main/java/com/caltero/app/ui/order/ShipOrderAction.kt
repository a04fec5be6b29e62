package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState
import com.caltero.app.CalteroApiClient
import com.caltero.app.repository.CalteroRepository

/**
 * Shipping needs a non-blank tracking code; a blank carrier is still sent, trimmed.
 */
internal class ShipOrderAction(private val repo: CalteroRepository, private val orderId: Int, private val simpleCallback: CalteroApiClient.Callback, private val shipTrackingCode: MutableState<String>, private val shipCarrier: MutableState<String>) : () -> Unit {
override fun invoke() {
        // A blank or whitespace-only code makes the click a silent no-op with no callback.
        if (shipTrackingCode.value.isNullOrBlank() == false) {
            repo.api.shipOrder(orderId, "post", shipCarrier.value.trim(), shipTrackingCode.value.trim(), simpleCallback)
        }
    }
}
