package com.caltero.app.ui.order

import org.json.JSONObject
import com.caltero.app.CalteroApiClient
import com.caltero.app.repository.CalteroRepository

/**
 * Zero-argument action that marks one fixed order as ready for shipping.
 */
internal class MarkReadyForShippingAction(
    private val repo: CalteroRepository,
    private val orderId: Int,
    private val simpleCallback: CalteroApiClient.Callback<JSONObject>,
) : () -> Unit {
    override fun invoke() {
        repo.api.markReadyForShipping(orderId, simpleCallback)
    }
}
