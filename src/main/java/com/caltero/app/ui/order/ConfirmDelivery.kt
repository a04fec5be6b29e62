package com.caltero.app.ui.order

import org.json.JSONObject
import com.caltero.app.CalteroApiClient
import com.caltero.app.repository.CalteroRepository

/**
 * Confirms delivery of orderId with no local check or confirmation step.
 */
internal class ConfirmDelivery(private val repo: CalteroRepository, private val orderId: Int, private val simpleCallback: CalteroApiClient.Callback<JSONObject>) : () -> Unit {
override fun invoke() { repo.api.confirmDelivery(orderId, simpleCallback) }
}
