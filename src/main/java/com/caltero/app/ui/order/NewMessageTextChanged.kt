package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/**
 * Forwards each keystroke of the message box into newMessageText.
 */
internal class NewMessageTextChanged(private val newMessageText: MutableState<String>) : Lambda<Unit>(1),
	Function1<String, Unit> {
	override fun invoke(it: String) {
		newMessageText.value = it
	}
}
