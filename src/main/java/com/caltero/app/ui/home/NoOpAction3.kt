package com.caltero.app.ui.home

/**
 * Callback that does nothing, for slots that need a () -> Unit.
 */
internal object NoOpAction3 : () -> Unit {
    override fun invoke() = Unit
}
