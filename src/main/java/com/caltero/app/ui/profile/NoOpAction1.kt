package com.caltero.app.ui.profile

/**
 * Stateless callback for actions that intentionally do nothing; a single object instance is
 * shared.
 */
private object NoOpAction1 : () -> Unit {
    override fun invoke() {
    }
}
