package com.caltero.app.ui.home

/**
 * Callback that does nothing, for slots that need a () -> Unit.
 */
internal object NoOpAction6 : () -> Unit {
    override fun invoke() = Unit
}
