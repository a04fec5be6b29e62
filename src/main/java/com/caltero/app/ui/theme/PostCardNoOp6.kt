package com.caltero.app.ui.theme

internal object PostCardNoOp6 : () -> Unit {
    /**
     * Does nothing, so a post card has a callback when none is supplied.
     */
    override fun invoke() {}
}
