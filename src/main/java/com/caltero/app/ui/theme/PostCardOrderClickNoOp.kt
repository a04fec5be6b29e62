package com.caltero.app.ui.theme

internal object PostCardOrderClickNoOp : () -> Unit {
    /**
     * Does nothing, so a post card has a callback when none is supplied.
     */
    override fun invoke() {}
}
