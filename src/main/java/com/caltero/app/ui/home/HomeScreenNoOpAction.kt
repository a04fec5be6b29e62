package com.caltero.app.ui.home

/**
 * اکشن خالی که هیچ کاری انجام نمی‌دهد.
 */
internal object HomeScreenNoOpAction : () -> Unit {
    /**
     * Returns Unit so it can be passed wherever a () -> Unit callback is required but no action is
     * wanted.
     */
    override fun invoke() = Unit
}
