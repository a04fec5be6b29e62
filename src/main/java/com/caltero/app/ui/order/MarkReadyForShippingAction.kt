package com.caltero.app.ui.order

import com.caltero.app.CalteroApiClient
import com.caltero.app.repository.CalteroRepository

/**
 * Zero-argument action that marks one fixed order as ready for shipping.
 */
internal class MarkReadyForShippingAction(
    private val repo: CalteroRepository,
    private val orderId: Int,
    private val simpleCallback: CalteroApiClient.Callback,
) : () -> Unit {
    override fun invoke() {
        repo.api.markReadyForShipping(orderId, simpleCallback)
    }
}
