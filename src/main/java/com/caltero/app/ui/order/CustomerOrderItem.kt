package com.caltero.app.ui.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.json.JSONObject

class CustomerOrderItem(
    private val items: List<Any?>,
    private val onNavigateOrderDetail: (Int) -> Unit,
    private val onNavigateChat: (Any?, Any?, Any?) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Each entry must be a JSONObject; any other type throws ClassCastException.
        val obj = items[index] as JSONObject
        val orderId = obj.optInt("id")
        val code = obj.optString("code", "#$orderId")
        val title = obj.optString("title", "سفارش دوخت")
        val status = obj.optString("status", "")
        // Uses the final price when present, otherwise the suggested price, otherwise 0.
        val finalPrice = obj.optLong("final_price", obj.optLong("suggested_price", 0L))
        val tailorObj = obj.optJSONObject("tailor")
        // A missing tailor object and a tailor without a username fall back to different names.
        val tailorName = tailorObj?.optString("username", "خیاط") ?: "خیاط نژوا"

        val onDetailClick = remember(onNavigateOrderDetail, orderId) {
            customerOrderDetailAction(onNavigateOrderDetail, orderId)
        }
        // Keyed on the tailor name as well as the order id, so the chat action is rebuilt when the
        // name changes.
        val onChatClick = remember(onNavigateChat, orderId, tailorName) {
            orderChatAction(onNavigateChat, orderId, tailorName)
        }

        CustomerOrderCard(
            orderId = orderId,
            code = code,
            title = title,
            tailorName = tailorName,
            status = status,
            finalPrice = finalPrice,
            onDetailClick = onDetailClick,
            onChatClick = onChatClick
        )
    }
}
