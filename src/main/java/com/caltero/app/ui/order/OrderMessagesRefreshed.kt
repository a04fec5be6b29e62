package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

import com.caltero.app.models.OrderMessageItem

import kotlin.Unit
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

/**
 * Refresh result; a failed refresh keeps the current list instead of clearing it.
 */
internal class OrderMessagesRefreshed(
	private val orderMessages: MutableState<List<OrderMessageItem>>
) : Lambda<Unit>(2), Function2<List<OrderMessageItem>?, String?, Unit> {
	override fun invoke(messages: List<OrderMessageItem>?, error: String?) {
		if (messages != null) {
			orderMessages.value = messages
		}
	}
}
