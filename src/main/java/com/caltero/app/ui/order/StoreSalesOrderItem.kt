package com.caltero.app.ui.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import org.json.JSONObject

class StoreSalesOrderItem(
    private val items: List<Any?>,
    private val onNavigateStoreOrderDetail: (Int) -> Unit,
    private val storeOrderTarget: MutableState<Any?>,
    private val storeNewStatus: MutableState<Any?>,
    private val storeTrackingInput: MutableState<Any?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Each entry must be a JSONObject; any other type throws ClassCastException, and an index
        // outside the list throws too.
        val o = items[index] as JSONObject
        val soId = o.optInt("id")
        val soCode = o.optString("code", "#$soId")
        val soTotal = o.optLong("total", 0L)
        // Profit is 92% of the total, rounded to the nearest unit: a total of 150000 gives 138000,
        // a total of 0 gives 0.
        val soProfit = Math.round(soTotal * 0.92)
        val soStatus = o.optString("status", "registered")
        val soCustomer = o.optJSONObject("customer")
        // Falls back to the same placeholder whether the customer object is absent or only lacks a
        // username.
        val soCustomerName = soCustomer?.optString("username", "خریدار") ?: "خریدار"
        val soTracking = o.optString("tracking_code", "")

        // Keyed on the callback and id, so the detail click lambda is reused across recompositions
        // until either changes.
        val onDetailClick = remember(onNavigateStoreOrderDetail, soId) {
            storeOrderDetailAction(onNavigateStoreOrderDetail, soId)
        }
        // Not remembered, so it is rebuilt on every recomposition and always captures the current
        // JSON object, status and tracking code.
        val onEditStatusClick: () -> Unit = {
            storeOrderEditAction(
                o, soStatus, soTracking,
                storeOrderTarget, storeNewStatus, storeTrackingInput
            )
        }

        StoreSalesOrderCard(
            orderId = soId,
            code = soCode,
            customerName = soCustomerName,
            total = soTotal,
            profit = soProfit,
            status = soStatus,
            tracking = soTracking,
            onDetailClick = onDetailClick,
            onEditStatusClick = onEditStatusClick
        )
    }
}
