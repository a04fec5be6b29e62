package com.caltero.app.ui.order

/**
 * Content type function that always returns null.
 */
object DefaultContentType : (Any?)->Any? {
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
