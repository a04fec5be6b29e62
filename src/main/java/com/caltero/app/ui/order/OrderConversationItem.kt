package com.caltero.app.ui.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.caltero.app.models.OrderMessageItem
import com.caltero.app.repository.CalteroRepository

internal fun OrderConversationItem(
	orderMessages: MutableState<List<OrderMessageItem>>,
	newMessageText: MutableState<String>,
	isSendingMessage: MutableState<Boolean>,
	repo: CalteroRepository,
	orderId: Int
): @Composable LazyItemScope.() -> Unit = {
	OrderConversationSection(
		orderMessages = getOrderMessages(orderMessages),
		newMessageText = getNewMessageText(newMessageText),
		onNewMessageTextChange = remember { NewMessageTextChanged(newMessageText) },
		isSendingMessage = getIsSendingMessage(isSendingMessage),
		onSendMessage = SendMessageAction(
			repo,
			orderId,
			newMessageText,
			isSendingMessage,
			orderMessages
		)
	)
}
