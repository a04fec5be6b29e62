package com.caltero.app.ui.shop

/**
 * A no-op callback kept as a singleton, so every use passes the same instance and no lambda is
 * allocated.
 */
internal object ProductDetailScreenAction : () -> Unit {
    override fun invoke() {}
}
