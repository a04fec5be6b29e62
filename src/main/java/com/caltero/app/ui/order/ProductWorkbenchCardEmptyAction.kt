package com.caltero.app.ui.order

private object ProductWorkbenchCardEmptyAction : () -> Unit {
    /**
     * A no-op callback, shared as one object, for slots that require an action.
     */
    override fun invoke() = Unit
}
