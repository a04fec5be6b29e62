package com.caltero.app.ui.order

/**
 * Key function that always returns null.
 */
object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
