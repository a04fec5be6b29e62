package com.caltero.app.ui.order

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Zero-argument callback that does nothing, for actions with no handler.
 */
internal object NoOpAction : Lambda<Unit>(0), Function0<Unit> {
	override fun invoke() {
	}
}
