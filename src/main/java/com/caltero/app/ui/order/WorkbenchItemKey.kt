package com.caltero.app.ui.order

class WorkbenchItemKey(
    private val key: (WorkbenchListItem) -> Any,
    private val items: List<WorkbenchListItem>
) : (Int) -> Any {
    /**
     * Adapts a per-item key function to an index-based one; idx must be within items.
     */
    override fun invoke(idx: Int): Any = key(items[idx])
}
