package com.caltero.app.ui.order

class WorkbenchTabItemsKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: Array<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws; key is applied to the item, not to the index.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
