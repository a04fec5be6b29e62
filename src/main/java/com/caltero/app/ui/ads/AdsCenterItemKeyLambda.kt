package com.caltero.app.ui.ads

class AdsCenterItemKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // The key comes from the index and its item; the index must be within items.
        return key(index, items[index])
    }
}
