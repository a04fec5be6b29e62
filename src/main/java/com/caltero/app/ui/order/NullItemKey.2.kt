package com.caltero.app.ui.order

// Default content type for lazy list items: every item maps to null.
internal object NullItemKey : Function1<Any?, Any?> {
    override fun invoke(it: Any?): Any? = null
}
