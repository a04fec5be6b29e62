package com.caltero.app.ui.order

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.caltero.app.repository.CalteroRepository

import org.json.JSONObject

class UpdateStoreStatusAction(
    private val repo: CalteroRepository,
    private val target: JSONObject,
    private val storeNewStatus: MutableState<String>,
    private val storeTrackingInput: MutableState<String>,
    private val storeStatusBusy: MutableState<Boolean>,
    private val storeOrderTarget: MutableState<JSONObject?>,
    private val context: Context,
    private val refreshTrigger: MutableIntState,
) : () -> Unit {
    /**
     * No client-side check is made here; the status is sent as it is.
     */
    override fun invoke() {
        storeStatusBusy.value = true
        repo.updateStoreOrderStatus(
            target.optInt("id"),
            storeNewStatus.value,
            storeTrackingInput.value.ifBlank { null },
            callback = StoreStatusResultCallback(
                context = context,
                storeStatusBusy = storeStatusBusy,
                storeOrderTarget = storeOrderTarget,
                refreshTrigger = refreshTrigger,
            ),
        )
    }
}
