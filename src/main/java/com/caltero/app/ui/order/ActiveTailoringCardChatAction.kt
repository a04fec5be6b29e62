package com.caltero.app.ui.order

/**
 * Forwards the call to onChat unchanged, adding no guard or argument of its own.
 */
private class ActiveTailoringCardChatAction(private val onChat: () -> Unit) : () -> Unit {
    override fun invoke() = onChat()
}
