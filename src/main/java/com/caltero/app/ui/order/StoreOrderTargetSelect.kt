package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState
import org.json.JSONObject

// انتخاب سفارش فروشگاه و پر کردن وضعیت و کد رهگیری فعلی آن
internal class StoreOrderTargetSelect(
    private val so: JSONObject,
    private val status: String,
    private val trackingCode: String,
    private val storeOrderTarget: MutableState<JSONObject?>,
    private val storeNewStatus: MutableState<String>,
    private val storeTrackingInput: MutableState<String>,
) : () -> Unit {
    /**
     * Copies the chosen order's current status and tracking code into the edit fields, so the
     * dialog opens showing existing values.
     */
    override fun invoke() {
        storeOrderTarget.value = so
        storeNewStatus.value = status
        storeTrackingInput.value = trackingCode
    }
}
