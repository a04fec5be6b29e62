package com.caltero.app.ui.order

/* Extracted lambdas */
private class WorkbenchStageFilterAction(
    private val key: String,
    private val activeStageFilter: androidx.compose.runtime.MutableState<String>
) : () -> Unit {
    /**
     * Sets the shared filter state to this action's key; every chip holding the same state
     * switches together.
     */
    override fun invoke() {
        activeStageFilter.value = key
    }
}
