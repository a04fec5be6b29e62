package com.caltero.app.ui.order

private object WorkbenchScreenEmptyAction : () -> Unit {
    /**
     * A no-op callback, shared as one object, for slots that require an action.
     */
    override fun invoke() = Unit
}
