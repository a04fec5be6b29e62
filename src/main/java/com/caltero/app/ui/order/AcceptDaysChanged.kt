package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/**
 * Forwards every edit of the days field into acceptDaysStr unchanged, without parsing.
 */
internal class AcceptDaysChanged(private val acceptDaysStr: MutableState<String>) : Lambda<Unit>(1),
	Function1<String, Unit> {
	override fun invoke(it: String) {
		acceptDaysStr.value = it
	}
}
