package com.caltero.app.ui.feed

/**
 * Shared do-nothing callback for places that need a () -> Unit.
 */
private object PostCardNoOp : () -> Unit {
    override fun invoke() {}
}
