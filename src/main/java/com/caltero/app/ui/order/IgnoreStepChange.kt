package com.caltero.app.ui.order

/**
 * No-op step callback; the step number it receives is discarded.
 */
private data object IgnoreStepChange : (Int) -> Unit {
    override fun invoke(step: Int) = Unit
}
