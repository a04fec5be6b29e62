package com.caltero.app.ui.theme

/** First default no-op callback of the FAB menu. */
internal object FabMenuNoOpFirst : () -> Unit {
    /**
     * Does nothing, so the menu has a callback even when none is supplied.
     */
    override fun invoke() {}
}
