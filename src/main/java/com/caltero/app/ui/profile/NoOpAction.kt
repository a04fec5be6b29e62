package com.caltero.app.ui.profile

/**
 * Callback that does nothing when invoked.
 */
private object NoOpAction : () -> Unit {
    override fun invoke() {}
}
