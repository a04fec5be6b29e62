package com.caltero.app.ui.order

import org.json.JSONObject
import com.caltero.app.CalteroApiClient
import com.caltero.app.repository.CalteroRepository

/**
 * Zero-argument action that asks the API to confirm the agreement for one fixed order id.
 */
internal class ConfirmAgreementAction(
    private val repo: CalteroRepository,
    private val orderId: Int,
    private val simpleCallback: CalteroApiClient.Callback<JSONObject>,
) : () -> Unit {
    override fun invoke() {
        repo.api.confirmOrderAgreement(orderId, simpleCallback)
    }
}
