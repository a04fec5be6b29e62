package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

import com.caltero.app.models.OrderMessageItem
import com.caltero.app.repository.CalteroRepository

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class SendMessageAction(
	private val repo: CalteroRepository,
	private val orderId: Int,
	private val newMessageText: MutableState<String>,
	private val isSendingMessage: MutableState<Boolean>,
	private val orderMessages: MutableState<List<OrderMessageItem>>
) : Lambda<Unit>(0), Function0<Unit> {
	override fun invoke() {
		// Blank or whitespace-only drafts send nothing and leave the sending flag untouched.
		if (!newMessageText.value.isBlank()) {
			isSendingMessage.value = true
			// The text is trimmed before sending, but the untrimmed draft stays until success
			// clears it.
			repo.sendOrderMessage(
				orderId = orderId,
				text = newMessageText.value.trim(),
				callback = SendMessageDone(
					isSendingMessage,
					orderMessages,
					newMessageText
				)
			)
		}
	}
}
