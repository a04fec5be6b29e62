package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/**
 * Forwards every edit of the price field into acceptPriceStr unchanged, without parsing.
 */
internal class AcceptPriceChanged(private val acceptPriceStr: MutableState<String>) : Lambda<Unit>(1),
	Function1<String, Unit> {
	override fun invoke(it: String) {
		acceptPriceStr.value = it
	}
}
