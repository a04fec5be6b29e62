package com.caltero.app.ui.order

/**
 * Forwards the call to onChat unchanged, adding no guard or argument of its own.
 */
private class CustomerOrderCardChatAction(private val onChat: () -> Unit) : () -> Unit {
    override fun invoke() = onChat()
}
