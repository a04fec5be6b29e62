package com.caltero.app.ui.shop

/**
 * Adapts a per-item key lambda to the index-based form by looking the item up in items.
 */
private class ItemKeyFunction(
    private val key: (item: Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any = key(items[index])
}
