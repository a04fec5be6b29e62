package com.caltero.app.ui.order

import org.json.JSONObject

/**
 * A null list keeps the previous orders instead of blanking them; loading always ends.
 */
internal class LoadAllDataErrorHandler(
    private val tailorOrders: androidx.compose.runtime.MutableState<List<JSONObject>>,
    private val isLoading: androidx.compose.runtime.MutableState<Boolean>,
) : Function2<List<JSONObject>?, String?, Unit> {
    override fun invoke(orders: List<JSONObject>?, message: String?) {
        if (orders != null) {
            tailorOrders.value = orders
        }
        isLoading.value = false
    }

}
