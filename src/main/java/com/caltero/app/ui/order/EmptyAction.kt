package com.caltero.app.ui.order

/**
 * No-op callback for slots that need a () -> Unit but have nothing to do.
 */
private data object EmptyAction : () -> Unit {
    override fun invoke() = Unit
}
