package com.caltero.app.ui.order

import android.content.Context

import androidx.compose.runtime.MutableState

import com.caltero.app.models.StoreOrder
import com.caltero.app.repository.CalteroRepository

/**
 * Starts a status update for the current store order; storeOrder must be non-null when invoked or
 * the !! throws.
 */
class StatusUpdateAction(
    private val repo: CalteroRepository,
    private val isSubmittingStatus: MutableState<Boolean>,
    private val storeOrder: MutableState<StoreOrder?>,
    private val selectedNewStatus: MutableState<String>,
    private val trackingCodeInput: MutableState<String>,
    private val context: Context,
    private val showStatusDialog: MutableState<Boolean>,
    private val refreshTrigger: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // Set before the request so the button label switches to saving; the result handler resets
        // it.
        isSubmittingStatus.value = true
        // A blank tracking code is sent as null rather than an empty string.
        repo.updateStoreOrderStatus(
            orderId = storeOrder.value!!.id,
            newStatus = selectedNewStatus.value,
            trackingCode = trackingCodeInput.value.ifBlank { null },
            callback = StatusUpdateResultHandler(context, isSubmittingStatus, showStatusDialog, refreshTrigger)
        )
    }
}
