package com.caltero.app.ui.order

import org.json.JSONObject
import com.caltero.app.CalteroApiClient
import com.caltero.app.repository.CalteroRepository

/**
 * Confirms order completion of orderId with no local precondition check.
 */
internal class ConfirmCompletion(private val repo: CalteroRepository, private val orderId: Int, private val simpleCallback: CalteroApiClient.Callback<JSONObject>) : () -> Unit {
override fun invoke() { repo.api.confirmOrderCompletion(orderId, simpleCallback) }
}
