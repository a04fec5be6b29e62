package com.caltero.app.ui.order

object WorkbenchTabItemsNoKeyLambda : (Any?) -> Void? {
    /**
     * Returns null for every item, so no key or content type is supplied.
     */
    override fun invoke(it: Any?): Void? = null
}
