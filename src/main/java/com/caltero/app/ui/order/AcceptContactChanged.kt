package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/**
 * Forwards every edit of the contact field into acceptContactStr, storing the raw text.
 */
internal class AcceptContactChanged(private val acceptContactStr: MutableState<String>) : Lambda<Unit>(1),
	Function1<String, Unit> {
	override fun invoke(it: String) {
		acceptContactStr.value = it
	}
}
