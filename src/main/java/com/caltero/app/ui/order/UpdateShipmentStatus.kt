package com.caltero.app.ui.order

import org.json.JSONObject
import androidx.compose.runtime.MutableState
import com.caltero.app.CalteroApiClient
import com.caltero.app.repository.CalteroRepository

/**
 * Sends the update without any blank check, so an empty status or location still reaches the API.
 */
internal class UpdateShipmentStatus(private val repo: CalteroRepository, private val orderId: Int, private val simpleCallback: CalteroApiClient.Callback<JSONObject>, private val shipmentEventStatus: MutableState<String>, private val shipmentEventLocation: MutableState<String>) : () -> Unit {
/**
 * The second argument is always null and the note is a fixed Persian string.
 */
override fun invoke() { repo.api.updateOrderShipmentStatus(orderId, null,
                    shipmentEventStatus.value,
                    shipmentEventLocation.value.trim(),
                    "بروزرسانی توسط کارگاه",
                    simpleCallback) }
}
