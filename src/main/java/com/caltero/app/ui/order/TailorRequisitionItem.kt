package com.caltero.app.ui.order

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.caltero.app.repository.CalteroRepository
import org.json.JSONObject

class TailorRequisitionItem(
    private val items: List<Any?>,
    private val onNavigateOrderDetail: (Int) -> Unit,
    private val onNavigateChat: (Any?, Any?, Any?) -> Unit,
    private val acceptTargetOrder: MutableState<Any?>,
    private val counterOfferOrder: MutableState<Any?>,
    private val counterPriceInput: MutableState<Any?>,
    private val counterDaysInput: MutableState<Any?>,
    private val requestInfoTarget: MutableState<Any?>,
    private val requestInfoNote: MutableState<Any?>,
    private val repo: CalteroRepository,
    private val context: Context,
    private val refreshTrigger: MutableIntState
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Each entry must be a JSONObject; any other type throws ClassCastException.
        val obj = items[index] as JSONObject
        val orderId = obj.optInt("id")
        val code = obj.optString("code", "#$orderId")
        val customerObj = obj.optJSONObject("customer")
        val customerName = customerObj?.optString("username", "مشتری") ?: "مشتری"
        val title = obj.optString("title", "سفارش دوخت")
        val status = obj.optString("status", "pending")
        // Unlike the customer list, this prefers the suggested price and falls back to the final
        // price.
        val suggestedPrice = obj.optLong("suggested_price", obj.optLong("final_price", 0L))
        // The tailor's share is 88% of the price, rounded: 200000 gives 176000.
        val myEarn = Math.round(suggestedPrice * 0.88)
        // Defaults to 7 days only when both the suggested and final day counts are absent.
        val suggestedDays = obj.optInt("suggested_days", obj.optInt("final_days", 7))
        val clothingType = obj.optString("clothing_type", "")
        val materialsProvider = obj.optString("materials_provider")
        // Any value other than "customer", including a missing provider, shows the tailor as the
        // supplier.
        val materialsText = if (materialsProvider == "customer") "نخ و سوزن از مشتری" else "نخ و سوزن از خیاط"

        val onDetailClick = remember(onNavigateOrderDetail, orderId) {
            requisitionDetailAction(onNavigateOrderDetail, orderId)
        }
        // These action lambdas are not remembered; they are recreated on every recomposition with
        // the current order object.
        val onAcceptClick: () -> Unit = acceptAction(obj, acceptTargetOrder)
        val onCounterOfferClick: () -> Unit = counterOfferAction(
            obj, suggestedPrice, suggestedDays,
            counterOfferOrder, counterPriceInput, counterDaysInput
        )
        val onRequestInfoClick: () -> Unit = requestInfoAction(obj, requestInfoTarget, requestInfoNote)
        // Sending uses the repository and context captured by this item and bumps refreshTrigger
        // so the list reloads.
        val onSendClick: () -> Unit = sendRequisitionAction(repo, orderId, context, refreshTrigger)
        val onChatClick = remember(onNavigateChat, orderId, customerName) {
            requisitionChatAction(onNavigateChat, orderId, customerName)
        }

        TailorRequisitionCard(
            orderId = orderId,
            code = code,
            title = title,
            status = status,
            clothingType = clothingType,
            materialsText = materialsText,
            customerName = customerName,
            suggestedPrice = suggestedPrice,
            myEarn = myEarn,
            suggestedDays = suggestedDays,
            onDetailClick = onDetailClick,
            onAcceptClick = onAcceptClick,
            onCounterOfferClick = onCounterOfferClick,
            onRequestInfoClick = onRequestInfoClick,
            onSendClick = onSendClick,
            onChatClick = onChatClick
        )
    }
}
