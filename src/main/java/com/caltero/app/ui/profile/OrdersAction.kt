package com.caltero.app.ui.profile

/**
 * Opens the orders screen.
 */
internal class OrdersAction(
    private val onNavigateOrders: () -> Unit
) : () -> Unit {
    /**
     * This simply forwards to the navigation callback, with no added state.
     */
    override fun invoke() {
        onNavigateOrders.invoke()
    }
}
