package com.caltero.app.ui.order

private class TailorRequisitionCardChatAction(private val onChat: () -> Unit) : () -> Unit {
    /**
     * Forwards the call to onChat unchanged, adding no guard or argument of its own.
     */
    override fun invoke() = onChat()
}
