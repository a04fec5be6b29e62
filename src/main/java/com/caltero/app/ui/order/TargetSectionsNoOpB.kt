package com.caltero.app.ui.order

/**
 * Handler that ignores every input, for fields that need a callback.
 */
private object TargetSectionsNoOpB : (String) -> Unit {
    override fun invoke(it: String) {}
}
