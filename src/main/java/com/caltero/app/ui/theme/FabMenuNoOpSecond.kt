package com.caltero.app.ui.theme

/** Second default no-op callback of the FAB menu. */
internal object FabMenuNoOpSecond : () -> Unit {
    /**
     * Does nothing; being an object, every use shares one instance.
     */
    override fun invoke() {}
}
