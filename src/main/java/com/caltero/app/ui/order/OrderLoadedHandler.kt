package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

import kotlin.Unit
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

import org.json.JSONObject

internal class OrderLoadedHandler(
	private val isLoading: MutableState<Boolean>,
	private val orderData: MutableState<JSONObject>,
	private val acceptPriceStr: MutableState<String>,
	private val acceptDaysStr: MutableState<String>,
	private val errorMessage: MutableState<String>
) : Lambda<Unit>(2), Function2<JSONObject?, String?, Unit> {
	override fun invoke(order: JSONObject?, error: String?) {
		// Cleared first so the spinner stops on both success and failure.
		isLoading.value = false
		if (order != null) {
			orderData.value = order
			// Final values win; the suggested ones are used until the order is settled.
			acceptPriceStr.value = order.optInt("final_price", order.optInt("suggested_price", 0)).toString()
			// Missing keys fall back to 7 days; e.g. no final_days and suggested_days 10 gives
			// "10".
			acceptDaysStr.value = order.optInt("final_days", order.optInt("suggested_days", 7)).toString()
		} else {
			// A null error from the caller still shows a generic fetch failure.
			errorMessage.value = error ?: "خطا در دریافت اطلاعات سفارش از سرور"
		}
	}
}
