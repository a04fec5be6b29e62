package com.caltero.app.ui.theme

/** Default no-op callbacks of the order and post cards. */
internal object OrderCardNoOp : () -> Unit {
    /**
     * Does nothing, so a card has a callback even when none is supplied.
     */
    override fun invoke() {}
}
