package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

import com.caltero.app.models.OrderMessageItem

import kotlin.Unit
import kotlin.jvm.internal.Lambda

internal class SendMessageDone(
	private val isSendingMessage: MutableState<Boolean>,
	private val orderMessages: MutableState<List<OrderMessageItem>>,
	private val newMessageText: MutableState<String>
) : Lambda<Unit>(2), Function2<OrderMessageItem?, String?, Unit> {
	override fun invoke(OrderMsg: OrderMessageItem?, err: String?) {
		// Reset before the null check so the button re-enables even when sending fails.
		isSendingMessage.value = false
		if (OrderMsg != null) {
			// Appends locally instead of reloading; the draft is cleared only on success so failed
			// text remains.
			orderMessages.value = orderMessages.value + OrderMsg
			newMessageText.value = ""
		}
	}
}
