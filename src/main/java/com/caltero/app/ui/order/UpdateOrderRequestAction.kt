package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState
import com.caltero.app.CalteroApiClient
import com.caltero.app.repository.CalteroRepository
import org.json.JSONObject

/**
 * Sends the current description, fabric and color together as one JSON update for the order.
 */
internal class UpdateOrderRequestAction(
    private val repo: CalteroRepository,
    private val orderId: Int,
    private val simpleCallback: CalteroApiClient.Callback<JSONObject>,
    private val updatedDescState: MutableState<String>,
    private val updatedFabricState: MutableState<String>,
    private val updatedColorState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // All three keys are always sent, so an untouched field goes out with its current state
        // value, possibly empty.
        val body = JSONObject().apply {
            put("description", updatedDescState.value)
            put("fabric_type", updatedFabricState.value)
            put("color", updatedColorState.value)
        }
        // The states are not cleared afterwards, so the edited values stay visible after
        // submitting.
        repo.api.updateOrderRequest(orderId, body, simpleCallback)
    }
}
