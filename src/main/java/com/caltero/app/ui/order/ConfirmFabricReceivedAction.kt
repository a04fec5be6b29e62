package com.caltero.app.ui.order

import org.json.JSONObject
import com.caltero.app.CalteroApiClient
import com.caltero.app.repository.CalteroRepository

/**
 * Zero-argument action that confirms the fabric was received for one fixed order id.
 */
internal class ConfirmFabricReceivedAction(
    private val repo: CalteroRepository,
    private val orderId: Int,
    private val simpleCallback: CalteroApiClient.Callback<JSONObject>,
) : () -> Unit {
    override fun invoke() {
        repo.api.confirmFabricReceived(orderId, simpleCallback)
    }
}
