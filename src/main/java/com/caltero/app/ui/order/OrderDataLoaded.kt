package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

import kotlin.Unit
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

import org.json.JSONObject

/**
 * Replaces orderData only on success; an error leaves the previous order shown.
 */
internal class OrderDataLoaded(
	private val orderData: MutableState<JSONObject>
) : Lambda<Unit>(2), Function2<JSONObject?, String?, Unit> {
	override fun invoke(order: JSONObject?, error: String?) {
		if (order != null) {
			orderData.value = order
		}
	}
}
