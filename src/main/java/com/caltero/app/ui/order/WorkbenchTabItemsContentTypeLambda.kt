package com.caltero.app.ui.order

class WorkbenchTabItemsContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: Array<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws; contentType is applied to the item, not to the index.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
